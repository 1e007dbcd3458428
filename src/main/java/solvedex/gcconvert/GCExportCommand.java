/*
 * Runs one export instruction. It builds a GCFileExporter from the instruction's input file,
 * format and output directory, passes on each option pair, and returns the one produced file in a
 * list.
 */
package solvedex.gcconvert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GCExportCommand {

	public List<File> exec(ExportInstructions instruction) throws Exception {
		GCFileExporter converter = new GCFileExporter(instruction.inputGCFile, instruction.formatKey, instruction.outputDir, null);
		for(String[] opts : instruction.options()) {
			converter.setNativeOption( opts[0], opts[1] );
		}
		ArrayList<File> result = new ArrayList<>();
		File outputFile = converter.exec(instruction.userParam);
		
		result.add( outputFile );
		return result;
	}

}
