package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;

/** Identifiers for the standard plugin applications displayed by SolveDex MC. */
public enum WKPlugins
{
    // Traffic Server uplink
    uplink("solvedex.filemanager.plugins.tsuplink.TrafficServerUplinkPlugin"),

    // CountBooks
    countbooks("solvedex.filemanager.countbooks.plugin.CountBooksPlugin")
    {
        // CountBooks is the only plugin usable without signing in.
        public boolean requiresSignIn() { return false; }
    },

    // Field Team's Survey Manager
    // Automatic only with debug patches enabled or patch 2886 present.
    fieldteam("solvedex.filemanager.surveys.SurveyManagerPlugin")
    {
        // Only the debug patch flag or that one patch turns this plugin on automatically.
        @Override public boolean isAutomatic(GCFReaderConfiguration config) { return config.debug.usePatches || config.patches.hasPatch(2886); }
    },

    // GCFBrowser
    gcfbrowser("solvedex.filemanager.plugins.gcfbrowser.GCFBrowserPlugin")
    {
        @Override public boolean isAutomatic(GCFReaderConfiguration config) { return false; }
    },
    ;

    // Fields
    protected final String pluginClassName;

    // Methods
    public boolean isAutomatic(GCFReaderConfiguration config) { return true; }
    public boolean requiresSignIn() { return true; }

    /**
     * Holds a class name, so the plugin class is not referenced directly from here.
     */
    WKPlugins(String className) { pluginClassName = className; }
}
