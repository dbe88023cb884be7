/*
 * Creates the action bar advisor of each workbench window. It also offers a static exit hook that
 * logs the reason and saves the plug-in's preferences.
 */
package tellevia.client.darumaviewer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	protected static Logger logger = LogManager.getLogger(ApplicationWorkbenchWindowAdvisor.class);

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	/**
	 * Runs before System.exit, which skips the platform's shutdown: the preferences are saved here.
	 */
	public static void onExit(String reason) {
		logger.info("exit: " + reason); //$NON-NLS-1$
		// Relies on the plug-in having been constructed, since getDefault returns the instance
		// that its constructor stored.
		TelleViaViewerPlugin.getDefault().savePluginPreferences();
	}
}
