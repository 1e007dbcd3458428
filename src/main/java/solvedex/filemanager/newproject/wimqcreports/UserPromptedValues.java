package solvedex.filemanager.newproject.wimqcreports;

import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;

/**
 * Values entered by the user for the WIM QC reports.
 */
public class UserPromptedValues implements ProjectMacroInputs {

    /**
     * Null here means the user cancelled the prompt.
     */
    File inputFile;
    File outputDir;
    /**
     * Null means no station merging.
     */
    MergeStationDataEnum merger;
    /**
     * 0 when the input file name holds no year from 2015 to 2034.
     */
    int limitYear;
}
