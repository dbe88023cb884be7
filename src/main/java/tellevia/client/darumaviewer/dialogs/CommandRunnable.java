package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.service.TelleViaClientAgent;

import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.swt.widgets.Display;

/**
 * Runs one client tool command for a ThreadDialog, whose tabs show the tool's standard output and
 * error as they come; the result is the tool's exit code.
 */
public class CommandRunnable implements ThreadDialogRunnable {
	private TelleViaClientAgent agent;
	private TelleViaViewerPreference pref;
	private TelleViaServer server;
	private String[] args;
	private ThreadDialog dialog;
	private Display display = Display.getCurrent();
	private Process process;

	public CommandRunnable(TelleViaClientAgent agent, TelleViaViewerPreference pref, TelleViaServer server, String[] args) {
		this.agent = agent;
		this.pref = pref;
		this.server = server;
		this.args = args;
	}

	public void setDialog(ThreadDialog dialog) {
		this.dialog = dialog;
	}

	public int run() throws Exception {
		process = agent.startCommand(pref, server, null, args);
		Thread errReader = new Thread() {
			public void run() {
				copyToConsole(new InputStreamReader(process.getErrorStream()), true);
			}
		};
		errReader.start();
		copyToConsole(new InputStreamReader(process.getInputStream()), false);
		errReader.join();
		return agent.waitFor(pref, process);
	}

	private void copyToConsole(Reader reader, final boolean stderr) {
		final char[] buf = new char[4096];
		try {
			int len;
			while ((len = reader.read(buf)) > 0) {
				final int count = len;
				// The dialog's widgets and buffers are used on the UI thread only.
				display.syncExec(new Runnable() {
					public void run() {
						dialog.addToConsole(buf, 0, count, stderr);
						dialog.refreshConsole();
					}
				});
			}
		} catch (Exception e) {
			// The stream ends with the process, also when it was stopped.
		}
	}

	public void stop() {
		if (process != null) {
			process.destroy();
		}
	}
}
