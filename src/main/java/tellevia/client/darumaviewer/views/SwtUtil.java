package tellevia.client.darumaviewer.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Small helpers for messages, grid layouts and views.
 */
public class SwtUtil {

  public static void showError(String msg) {
    MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", msg); //$NON-NLS-1$
  }

  public static void showInfo(String msg) {
    MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Information", msg); //$NON-NLS-1$
  }

  /**
   * True when the user answers yes.
   */
  public static boolean showQuestion(String msg) {
    return MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Question", msg); //$NON-NLS-1$
  }

  public static GridLayout makeGridLayout(int columns) {
    return new GridLayout(columns, false);
  }

  /**
   * Grows horizontally from the given width; a height of 0 leaves the height to the control.
   */
  public static GridData makeHorVarGridData(int width, int height, int span) {
    GridData data = makeFixedGridData(width, height, span);
    data.horizontalAlignment = SWT.FILL;
    data.grabExcessHorizontalSpace = true;
    return data;
  }

  public static GridData makeFixedGridData(int width, int height, int span) {
    GridData data = new GridData();
    data.widthHint = width;
    data.heightHint = height > 0 ? height : SWT.DEFAULT;
    data.horizontalSpan = span;
    return data;
  }

  /**
   * Grows in both directions from the given size.
   */
  public static GridData makeVarGridData(int width, int height, int span) {
    GridData data = makeHorVarGridData(width, height, span);
    data.verticalAlignment = SWT.FILL;
    data.grabExcessVerticalSpace = true;
    return data;
  }

  /**
   * Opens the view, one instance per secondary id, or brings it up. It stacks where the
   * perspective's folder holds its placeholder; that folder is null after the workbench restored
   * the perspective, while the placeholder stays in the restored layout.
   */
  public static IViewPart showView(IFolderLayout folder, String viewId, String secondaryId) {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // Eclipse refuses a secondary id that holds a colon.
    String id = secondaryId.replace(':', '_');
    try {
      return page.showView(viewId, id, IWorkbenchPage.VIEW_ACTIVATE);
    } catch (PartInitException e) {
      showError(e.getMessage());
      return null;
    }
  }
}
