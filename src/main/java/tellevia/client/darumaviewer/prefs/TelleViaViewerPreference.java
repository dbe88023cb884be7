/*
 * Keeps the viewer's settings (server list, debug flag, client tool folder, work folder, namespace
 * display flag) as plain fields. load() copies them from the plugin's Preferences and save()
 * writes them back under the P_ keys. initializeDefaults registers default values for the same
 * keys in an IPreferenceStore. clone() gives an editable copy.
 */
package tellevia.client.darumaviewer.prefs;

import tellevia.client.darumaviewer.TelleViaViewerPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;

public class TelleViaViewerPreference implements Cloneable {
	public static final String P_SERVERS = "Servers"; //$NON-NLS-1$
	public static final String P_DEBUG = "Debug"; //$NON-NLS-1$
	public static final String P_CLIENT_TOOL_DIR = "ClientToolDir"; //$NON-NLS-1$
	public static final String P_WORK_DIR = "WorkDir"; //$NON-NLS-1$
	public static final String P_DISPLAY_TARGET_NS = "DisplayTargetNS"; //$NON-NLS-1$
	
	private String servers;					// server list
	private boolean debug = false;			// debug info
	private String clientToolDir = "";	// client tool dir
	private String workDir = "./work";			// working dir
	private boolean displayTargetNS = false;
	
	/**
	 * A shallow copy is enough here, since every field is a String or a boolean.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so this branch is not expected to run.
			throw new InternalError(e.getMessage());
		}
    }
	/**
	 * The stored values replace the field initializers, including workDir's "./work".
	 */
	public void load() {
		Preferences pref = TelleViaViewerPlugin.getPreferences();
		this.servers = pref.getString(P_SERVERS);
		this.clientToolDir = pref.getString(P_CLIENT_TOOL_DIR);
		this.workDir = pref.getString(P_WORK_DIR);
		this.debug = pref.getBoolean(P_DEBUG);
		this.displayTargetNS = pref.getBoolean(P_DISPLAY_TARGET_NS);
	}
	public void save() {
		Preferences pref = TelleViaViewerPlugin.getPreferences();
		pref.setValue(P_SERVERS, this.servers);
		pref.setValue(P_CLIENT_TOOL_DIR, this.clientToolDir);
		pref.setValue(P_WORK_DIR, this.workDir);
		pref.setValue(P_DEBUG, this.debug);
		pref.setValue(P_DISPLAY_TARGET_NS, this.displayTargetNS);
	}
	public String getServers() {
		return servers;
	}
	public void setServers(String servers) {
		this.servers = servers;
	}
	public String getClientToolDir() {
		return clientToolDir;
	}
	public void setClientToolDir(String clientToolPath) {
		// The regex "\\\\" matches one backslash, so "C:\tools\bin" becomes "C:/tools/bin"; later
		// code adds paths with "/".
		this.clientToolDir = clientToolPath.replaceAll("\\\\", "/");
	}
	public String getWorkDir() {
		return workDir;
	}
	public void setWorkDir(String workDir) {
		this.workDir = workDir.replaceAll("\\\\", "/");
	}
	
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	public boolean isDisplayTargetNS() {
		return displayTargetNS;
	}
	public void setDisplayTargetNS(boolean displayTargetNS) {
		this.displayTargetNS = displayTargetNS;
	}
	/**
	 * The default for DisplayTargetNS is true, while a new object's field starts as false until
	 * load() runs.
	 */
	public static void initializeDefaults(IPreferenceStore store) {
		store.setDefault(P_SERVERS, "localhost:5050"); //$NON-NLS-1$
		store.setDefault(P_DEBUG, false);
		store.setDefault(P_CLIENT_TOOL_DIR, ""); //$NON-NLS-1$
		store.setDefault(P_WORK_DIR, "./work"); //$NON-NLS-1$
		store.setDefault(P_DISPLAY_TARGET_NS, true);
	}
}
