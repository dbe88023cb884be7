/*
 * Builds a JFace action that, when run, calls the workbench window advisor's exit hook with the
 * reason "user action" and then ends the JVM with status 0.
 */
package tellevia.client.darumaviewer.action;

import tellevia.client.darumaviewer.ApplicationWorkbenchWindowAdvisor;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

public class ExitAction {
	protected static Logger logger = LogManager.getLogger(ExitAction.class);

	static public Action makeAction() {
		Action action = new Action() {
			public void run() {
				ApplicationWorkbenchWindowAdvisor.onExit( "user action" );
				// The advisor's exit hook runs first, so its work is done before the process stops
				// here.
				System.exit( 0 );
			}
		};
		return action;
	}
}
