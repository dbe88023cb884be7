package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.views.TelleViaViewerView;
import tellevia.client.darumaviewer.views.DummyView;
import tellevia.client.darumaviewer.views.FeatureTypeView;
import tellevia.client.darumaviewer.views.RunCommandView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	
	/**
	 * Static so other classes can add views to it; stays null until createInitialLayout has run.
	 */
	public static IFolderLayout  topFolder;		// top folder
	public static String ID = Perspective.class.getName();

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The layout cannot be rearranged and shows no editor. The views below are placed relative
		// to the hidden editor area.
		layout.setFixed( true );
		layout.setEditorAreaVisible( false );
		// view
		layout.addView( TelleViaViewerView.ID, IPageLayout.LEFT, 0.35f, editorArea);
		// top folder
		topFolder = layout.createFolder("top", IPageLayout.TOP, 0.9f, editorArea);
		// dummy view
		topFolder.addView(DummyView.ID);
		// The views that open many at once stack here, also in a perspective that was restored.
		topFolder.addPlaceholder(FeatureTypeView.ID + ":*");
		topFolder.addPlaceholder(RunCommandView.ID + ":*");
	}
}
