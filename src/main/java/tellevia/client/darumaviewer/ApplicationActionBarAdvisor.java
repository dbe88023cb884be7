/*
 * Builds each window's menu bar: one menu holding the exit action created in makeActions, with
 * both texts taken from the message bundle.
 */
package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.action.ExitAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	private Action exitAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * The ActionBarAdvisor base calls makeActions before fillMenuBar, so exitAction is set by the
	 * time the menu is filled.
	 */
	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ExitAction.makeAction();
		exitAction.setText(Messages.getString("ApplicationActionBarAdvisor.1")); //$NON-NLS-1$
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.0")); //$NON-NLS-1$
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);
	}
}
