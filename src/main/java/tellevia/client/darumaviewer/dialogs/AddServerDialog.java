/*
 * Builds a two-column form with a host text and a port spinner. As the dialog closes, the entered
 * values become a new server, which the caller reads afterwards through getNewServer.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the host and port of a new server.
 */
public class AddServerDialog extends GenericDialog {
	private Text txtHost;
	private Spinner spnPort;
	private TelleViaServer newServer = null;

	public AddServerDialog(Shell parentShell) {
		super(parentShell, Messages.getString("AddServerDialog.0"), 360, 180); //$NON-NLS-1$
	}

	public void createPropertyDialogArea(Composite composite) {
		composite.setLayout(SwtUtil.makeGridLayout(2));
		new Label(composite, SWT.NONE).setText(Messages.getString("AddServerDialog.1")); //$NON-NLS-1$
		txtHost = new Text(composite, SWT.BORDER);
		txtHost.setLayoutData(SwtUtil.makeHorVarGridData(200, 0, 1));
		new Label(composite, SWT.NONE).setText(Messages.getString("AddServerDialog.2")); //$NON-NLS-1$
		spnPort = new Spinner(composite, SWT.BORDER);
		// The arguments are selection 5050, range 1 to 65535 (the TCP port range), no decimal
		// digits, step 1 and page step 100.
		spnPort.setValues(5050, 1, 65535, 0, 1, 100);
	}

	public void dialogClose(boolean flgCancel) {
		// Runs while the widgets still exist. The host is trimmed, so a host of only spaces gives
		// no server, and newServer stays null after cancel.
		String host = txtHost.getText().trim();
		if (!flgCancel && host.length() > 0) {
			newServer = new TelleViaServer(host, spnPort.getSelection());
		}
	}

	/**
	 * The server entered, or null after cancel or with no host.
	 */
	public TelleViaServer getNewServer() {
		return newServer;
	}
}
