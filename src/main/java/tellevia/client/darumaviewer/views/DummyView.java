/*
 * Empty placeholder workbench view: creating its control only sets an empty part name, and focus
 * requests do nothing.
 */
package tellevia.client.darumaviewer.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Dummy View class for EXT Point.
 */
public class DummyView extends ViewPart {
	
  public static final String ID = 
    DummyView.class.getName();

	public DummyView() {

	}

	public void createPartControl(Composite parent) {
	  setPartName(""); //$NON-NLS-1$
	}

	public void setFocus() {

	}

}
