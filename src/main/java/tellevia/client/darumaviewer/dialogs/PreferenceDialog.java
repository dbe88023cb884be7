/*
 * Shows the preference's two directories as texts and its two flags as checkboxes in a two-column
 * grid, filled from the preference when the area is built. On OK the widget values are copied back
 * and saved; on cancel the preference is left as it was.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the given preference; OK stores it.
 */
public class PreferenceDialog extends GenericDialog {
	private TelleViaViewerPreference pref;
	private Text txtClientToolDir;
	private Text txtWorkDir;
	private Button chkDebug;
	private Button chkDisplayTargetNS;

	public PreferenceDialog(Shell parentShell, TelleViaViewerPreference pref) {
		super(parentShell, Messages.getString("PreferenceDialog.0"), 500, 220); //$NON-NLS-1$
		this.pref = pref;
	}

	public void createPropertyDialogArea(Composite composite) {
		composite.setLayout(SwtUtil.makeGridLayout(2));
		txtClientToolDir = makeText(composite, "PreferenceDialog.1", pref.getClientToolDir()); //$NON-NLS-1$
		txtWorkDir = makeText(composite, "PreferenceDialog.2", pref.getWorkDir()); //$NON-NLS-1$
		chkDebug = makeCheck(composite, "PreferenceDialog.3", pref.isDebug()); //$NON-NLS-1$
		chkDisplayTargetNS = makeCheck(composite, "PreferenceDialog.4", pref.isDisplayTargetNS()); //$NON-NLS-1$
	}

	/**
	 * The label and the text fill one row of the two columns; the text grows horizontally from 300
	 * pixels.
	 */
	private Text makeText(Composite composite, String key, String value) {
		new Label(composite, SWT.NONE).setText(Messages.getString(key));
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(SwtUtil.makeHorVarGridData(300, 0, 1));
		text.setText(value);
		return text;
	}

	/**
	 * The checkbox carries its own label and spans both columns, so it takes a whole row.
	 */
	private Button makeCheck(Composite composite, String key, boolean value) {
		Button check = new Button(composite, SWT.CHECK);
		check.setText(Messages.getString(key));
		check.setLayoutData(SwtUtil.makeHorVarGridData(300, 0, 2));
		check.setSelection(value);
		return check;
	}

	/**
	 * Called from close while the widgets still exist, so their values can still be read; save
	 * comes last, after all four fields are set.
	 */
	public void dialogClose(boolean flgCancel) {
		if (flgCancel) {
			return;
		}
		pref.setClientToolDir(txtClientToolDir.getText());
		pref.setWorkDir(txtWorkDir.getText());
		pref.setDebug(chkDebug.getSelection());
		pref.setDisplayTargetNS(chkDisplayTargetNS.getSelection());
		pref.save();
	}
}
