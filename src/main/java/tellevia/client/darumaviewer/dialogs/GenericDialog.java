package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's dialogs: a titled dialog of a fixed size whose subclass fills the area
 * above the OK and cancel buttons.
 */
public abstract class GenericDialog extends Dialog {
	private String title;
	private int width;
	private int height;
	private String okText = Messages.getString("GenericDialog.0"); //$NON-NLS-1$
	private String cancelText = Messages.getString("GenericDialog.1"); //$NON-NLS-1$
	private boolean allowEscape = true;
	private boolean allowClose = true;

	public GenericDialog(Shell parentShell, String title, int width, int height) {
		super(parentShell);
		this.title = title;
		this.width = width;
		this.height = height;
	}

	/**
	 * An empty text shows no OK button.
	 */
	public void setOkText(String okText) {
		this.okText = okText;
	}

	/**
	 * An empty text shows no cancel button.
	 */
	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setAllowEscape(boolean allowEscape) {
		this.allowEscape = allowEscape;
	}

	/**
	 * With false, neither Escape nor the window's close box closes the dialog; close() still does.
	 */
	public void setAllowClose(boolean allowClose) {
		this.allowClose = allowClose;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE && !allowEscape) {
					e.doit = false;
				}
			}
		});
	}

	protected Point getInitialSize() {
		return new Point(width, height);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createPropertyDialogArea(composite);
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (okText.length() > 0) {
			createButton(parent, IDialogConstants.OK_ID, okText, true);
		}
		if (cancelText.length() > 0) {
			createButton(parent, IDialogConstants.CANCEL_ID, cancelText, false);
		}
	}

	protected void handleShellCloseEvent() {
		if (allowClose) {
			super.handleShellCloseEvent();
		}
	}

	public boolean close() {
		dialogClose(getReturnCode() == CANCEL);
		return super.close();
	}

	/**
	 * Fills the dialog's area.
	 */
	public abstract void createPropertyDialogArea(Composite composite);

	/**
	 * Called as the dialog closes, while its widgets still stand; flgCancel is true after cancel.
	 */
	public abstract void dialogClose(boolean flgCancel);
}
