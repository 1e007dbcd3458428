/*
 * Holds the chosen source directory and scratch directory for ECx import.
 */
package solvedex.filemanager.newproject.ecx;

import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;

public class ECxInputs implements ProjectMacroInputs {
    File dir;
    File tempDir;
}
