/*
 * Keeps the plug-in instance in a static field set by its constructor and hands out preferences.
 * These are the plug-in's own when the platform started it, else one in-memory set created on
 * first use.
 */
package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator.
 */
public class TelleViaViewerPlugin extends AbstractUIPlugin {
	private static TelleViaViewerPlugin plugin;
	// Kept in memory only, where the platform did not start the plug-in (tests).
	private static Preferences detachedPreferences;

	public TelleViaViewerPlugin() {
		plugin = this;
	}

	public static TelleViaViewerPlugin getDefault() {
		return plugin;
	}

	public static Preferences getPreferences() {
		if (plugin != null) {
			return plugin.getPluginPreferences();
		}
		// Created lazily and then reused, so values set without the platform survive between
		// calls.
		if (detachedPreferences == null) {
			detachedPreferences = new Preferences();
		}
		return detachedPreferences;
	}

	protected void initializeDefaultPreferences(IPreferenceStore store) {
		TelleViaViewerPreference.initializeDefaults(store);
	}
}
