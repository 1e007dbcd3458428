/*
 * Base for the survey controllers: subclasses share the plugin field, and getPopup reaches the
 * popup through the plugin's context, so plugin must be set before getPopup is called.
 */
package solvedex.filemanager.surveys;

import solvedex.filemanager.GCFileManagerPluginController;
import solvedex.filemanager.plugins.PluginUserInteraction;

abstract public class FTController extends GCFileManagerPluginController {

    protected SurveyManagerPlugin plugin;

    public PluginUserInteraction getPopup() {
        return plugin.context.getPopup();
    }

}
