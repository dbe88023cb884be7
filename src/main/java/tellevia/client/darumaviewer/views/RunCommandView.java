package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.dialogs.CommandRunnable;
import tellevia.client.darumaviewer.dialogs.ThreadDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Runs a client tool command, written by the user, against one server. The tool is given the
 * server's host and port before the command's words.
 */
public class RunCommandView extends ViewPart {

  public static final String ID = RunCommandView.class.getName();

  private TelleViaServer currServer;
  private Text txtCommand;

  public void createPartControl(Composite parent) {
    parent.setLayout(SwtUtil.makeGridLayout(3));
    new Label(parent, SWT.NONE).setText(Messages.getString("RunCommandView.0")); //$NON-NLS-1$
    txtCommand = new Text(parent, SWT.BORDER);
    txtCommand.setLayoutData(SwtUtil.makeHorVarGridData(300, 0, 1));
    Button btnRun = new Button(parent, SWT.NONE);
    btnRun.setText(Messages.getString("RunCommandView.1")); //$NON-NLS-1$
    btnRun.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        runCommand();
      }
    });
  }

  public void setCurrServer(TelleViaServer server) {
    currServer = server;
    setPartName(server.getName());
  }

  /**
   * Sets the command up to fetch the type's features, as XML when xml is true and else as CSV.
   */
  public void setXmlGetFeature(TelleViaFeatureType featureType, boolean xml) {
    txtCommand.setText("GetFeature " + featureType.getTypeName() + (xml ? " XML" : " CSV")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Runs the command in a dialog that stays open with the tool's output; returns its exit code.
   */
  public int runCommand() {
    String command = txtCommand.getText().trim();
    CommandRunnable runner = new CommandRunnable(TelleViaViewerView.dftService.agent, TelleViaViewerView.dftPref,
        currServer, command.split("\\s+")); //$NON-NLS-1$
    ThreadDialog dialog = new ThreadDialog(txtCommand.getShell(), currServer.getName(),
        Messages.getString("RunCommandView.2") + command, runner, false); //$NON-NLS-1$
    runner.setDialog(dialog);
    return dialog.open();
  }

  public void setFocus() {
    txtCommand.setFocus();
  }
}
