package solvedex.filemanager.newproject.coggreports;

import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;

public class COGGReportInputs implements ProjectMacroInputs {
	op_enum op;
	File stationFile; // Station registry, maps station IDs to their fields
	File input = null;
	File output = null;

	public COGGReportInputs() {
	}

}
