package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Runs the client tool of the client tool folder against a server: "tool host port request args".
 */
public class TelleViaClientAgent {
	protected static Logger logger = LogManager.getLogger(TelleViaClientAgent.class);

	/** File name of the client tool in the client tool folder. */
	public static final String CLIENT_TOOL = "tvclient"; //$NON-NLS-1$

	// The trailing int that the service passes is not used.
	public boolean doShowFeatureTypes(TelleViaViewerPreference pref, TelleViaServer server, String outFile, int option) {
		return runCommand(pref, server, outFile, "ShowFeatureTypes"); //$NON-NLS-1$
	}

	public boolean doDescribeFeatureType(TelleViaViewerPreference pref, TelleViaServer server,
			TelleViaFeatureTypeInfo info, String outFile, int option) {
		return runCommand(pref, server, outFile, "DescribeFeatureType", info.getFeatureType().getTypeName()); //$NON-NLS-1$
	}

	public boolean doCountFeatureType(TelleViaViewerPreference pref, TelleViaServer server,
			TelleViaFeatureTypeInfo info, String outFile, int option) {
		return runCommand(pref, server, outFile, "CountFeatureType", info.getFeatureType().getTypeName()); //$NON-NLS-1$
	}

	/**
	 * Starts the client tool with the server's host and port before the given arguments. Its
	 * standard output goes to outFile, or stays readable from the process where outFile is null.
	 */
	public Process startCommand(TelleViaViewerPreference pref, TelleViaServer server, File outFile, String... args)
			throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(new File(pref.getClientToolDir(), CLIENT_TOOL).getPath());
		command.add(server.getHost());
		command.add(String.valueOf(server.getPort()));
		command.addAll(Arrays.asList(args));
		if (pref.isDebug()) {
			logger.info("command: " + String.join(" ", command)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ProcessBuilder builder = new ProcessBuilder(command);
		if (outFile != null) {
			builder.redirectOutput(outFile).redirectError(ProcessBuilder.Redirect.INHERIT);
		}
		return builder.start();
	}

	/**
	 * Waits for the tool to end and returns its exit code.
	 */
	public int waitFor(TelleViaViewerPreference pref, Process process) throws InterruptedException {
		int rc = process.waitFor();
		if (pref.isDebug()) {
			logger.info("exit code: " + rc); //$NON-NLS-1$
		}
		return rc;
	}

	/**
	 * True when the tool ended well; its answer is then in outFile.
	 */
	private boolean runCommand(TelleViaViewerPreference pref, TelleViaServer server, String outFile, String... args) {
		try {
			return waitFor(pref, startCommand(pref, server, new File(outFile), args)) == 0;
		} catch (Exception e) {
			logger.error("client tool failed", e); //$NON-NLS-1$
			return false;
		}
	}
}
