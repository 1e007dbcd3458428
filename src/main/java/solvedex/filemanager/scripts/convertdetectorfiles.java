/*
 * Reads the classifier into one shared options object and resolves the input and output
 * directories, each defaulting to the project's bound directory. It then collects a
 * ConvertInstructions entry for every listed file that Detections2VehiclesHelper accepts. Each
 * file is converted in turn, with progress reported as a fraction of the files done.
 */
package solvedex.filemanager.scripts;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  Converts every exportable detector file in a directory into a vehicle file
 *  using the given vehicle classification system.
 * */
public class convertdetectorfiles extends GCFMScriptedCommand {
		
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addPath(	"input",			"Input file or directory name");
		result.addPath(	"outputdir", 		"Output directory. If not set, this defaults to the current project directory").setOptional();
		result.add("vehicleclassifier",		"The ID of a vehicle classification system").setOptional("austroads94x");
		result.inlineParams.add("input").add("outputdir").add("vehicleclassifier");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {


		DetectionToVehicleAlgorithmConversionOptions opts = convertdetectorfile.createOptions();
		
		String vehicleclassifier = context.substituteString(params, "vehicleclassifier", WKClassificationSystemName._austroads94x.name());
		WKClassificationSystemName _classID = WKClassificationSystemName.valueOf(vehicleclassifier);
		opts.classifier.set(_classID, GCFileOperationsManager.getClassifier(_classID));

		String input = context.substituteString(params, "input");
		File infile = null;
		// When no input is given, the project's bound directory is used.
		if (input == null) {
			infile = context.getCurrentProject().getKeyFiles().getBoundDir();
		}else {
			infile = context.getEngine().getNewFileBuilder().newFile(input);
		}
		
		File outDir = null;
		String outDirStr = context.substituteString(params, "outputdir");		
		if (outDirStr == null) {
			outDir = context.getCurrentProject().getKeyFiles().getBoundDir();
		}else {
			outDir = context.getEngine().getNewFileBuilder().newFile(outDirStr);
		}
		
		
		List<ConvertInstructions> instructions = new ArrayList<ConvertInstructions>();
		// Only a directory input produces work, and only its direct entries are examined. A plain
		// file input results in no conversions.
		if (infile.isDirectory()) {
			for(File f : infile.listFiles()) {
				if (Detections2VehiclesHelper.canExport(f)) {
					// The output name is stored as a string option and parsed back into a
					// RawTrafficDataFilename in the loop below.
					RawTrafficDataFilename outfilename = opts.toOutputGCFilename(f.getName());
					ConvertInstructions ci = new ConvertInstructions();
					ci.inputTrafficData = f;
					ci.putOption("outfilename", outfilename.toString());
					ci.convertBodyOrHeaderOnly = true;
					ci.outputDir = outDir;
					instructions.add(ci);
				}
			}
		}
		
		// The reload flag is raised only when there is at least one file to convert.
		if (instructions.size()>0){
			context.setFlag_ReloadFiles();
		}

		double i = 0;
		// Reports a small nonzero start before the first file. After that, progress is i divided
		// by the count, so four files report 0.25, 0.5, 0.75 and 1.0.
		context.getCallback().getProgress().test(0.01);
		for(ConvertInstructions ci : instructions) {
			String outfilename = ci.getOption("outfilename");
			RawTrafficDataFilename rtdf = new RawTrafficDataFilename(outfilename);
			File toFile = new File(ci.outputDir , rtdf.toString());
			// Any existing output file is deleted before it is regenerated.
			toFile.delete();
			// Direction, lanes and spacing are reset to fixed values before every file, replacing
			// whatever createOptions set on the shared options.
			opts.AB.Direction = ChannelDirEnum.n;
			opts.AB.Lane = ChannelLaneData.fromCode(1);
			opts.DetectorSpacing = 1;
			opts.BA.Lane = ChannelLaneData.fromCode(1);
			Detections2VehiclesHelper.convert(ci.inputTrafficData, opts, toFile);
			i++;
			context.getCallback().getProgress().test(i / (double)instructions.size());
		}
		return null;
	}



	
}
