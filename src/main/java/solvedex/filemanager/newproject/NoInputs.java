/*
 * Empty ProjectMacroInputs implementation that carries no data.
 */
package solvedex.filemanager.newproject;

public class NoInputs implements ProjectMacroInputs {}
