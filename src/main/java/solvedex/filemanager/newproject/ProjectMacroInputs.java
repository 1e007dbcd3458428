/*
 * Empty marker interface that types the inputs a ProjectMacro collects and runs with.
 */
package solvedex.filemanager.newproject;

public interface ProjectMacroInputs {}
