/*
 * Menus that plugins are queried against for their actions.
 */
package solvedex.filemanager;

public enum PluginMenu {
	file, tools, help;

}
