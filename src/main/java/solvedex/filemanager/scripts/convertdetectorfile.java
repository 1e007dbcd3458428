/*
 * Converts a single detector file in the project's bound directory into a vehicle file through
 * Detections2VehiclesHelper. doExec fills a fresh options object from the raw params, derives the
 * output name from the input name, and deletes any previous output. It then attaches timeframes
 * from the project tags, converts, and flags the project to reload its files.
 * ConvertDetectorInstructions treats entries of this command inside a GCFMExecutable's command
 * list as a collection keyed by input file name. Its pushCommand writes the same parameter keys
 * that setParams_NoTimeFrames reads back, so the two must change together.
 */
package solvedex.filemanager.scripts;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.QCSpacingParameters;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.TrimBoundaryFinish;
import solvedex.gcfreader.TrimBoundaryStartEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class convertdetectorfile extends GCFMScriptedCommand {
	/**
	 * Serves both as the id given to pushed commands and as the id isCommand matches on.
	 */
	static final String cmdname = "convertdetectorfile";
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addPath(ConvertDetectorInstructions.param_inputfile, "Input detector file name");
		result.add("vehicleclassifier","The ID of a vehicle classification system").setOptional("austroads94x");
		result.add("stationid", "A different station ID").setOptional();
		result.addInt("ab_dir", "Direction of traffic crossing AB. Should be 1 (N) or 3 (E)").setOptional(1);
		result.addInt("ab_lane", "Which lane the traffic crossing AB is in (should be 1, 2 or -1)").setOptional(1);
		result.addDouble("ab_spacing", "Spacing in meters of traffic crossing AB").setOptional(1.0);
		result.addInt("ba_lane", "Which lane the traffic crossing BA is in (should be 1, 2 or -1)").setOptional(1);
		result.addDouble("ba_spacing", "Spacing in meters of traffic crossing BA").setOptional(1.0);
		// The signal-delay and filter-hour keys are written by pushCommand and read by
		// setParams_NoTimeFrames, but are not declared here.
		result.addLong("a_lockout", "Lockout to remove echos on A detector").setOptional(30);
		result.addLong("b_lockout", "Lockout to remove echos on B detector").setOptional(30);
		// A fresh QCSpacingParameters supplies the keys and default values for the quality-control
		// params, so these defaults follow its own.
		QCSpacingParameters p = new QCSpacingParameters();
		result.addDouble(p.minaxlespacing.ID, "Minimum axle spacing in meters").setOptional(p.minaxlespacing.getAsDouble());
		result.addDouble(p.maxaxlespacing.ID, "Maximum axle spacing in meters").setOptional(p.maxaxlespacing.getAsDouble());
		result.addDouble(p.max2axlewheelbase.ID, "Maximum 2-axle wheelbase in meters").setOptional(p.max2axlewheelbase.getAsDouble());
		result.addInt(p.converterrortocar.ID, "Convert errors to cars").setOptional(p.converterrortocar.getAsInt());
		result.addDouble(p.adjust2axletrucktocar.ID, "Adjust 2-axle wheelbases").setOptional(p.adjust2axletrucktocar.getAsDouble());
		result.addEnum("trim_start", "Start of trim", TrimBoundaryStartEnum.values());
		result.addEnum("trim_finish", "End of trim", TrimBoundaryFinish.VariableBoundaryEnum.values());
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		AllConversionParams p = new AllConversionParams();
		// Reads every option except timeframes. Timeframes are filled in further down, from the
		// project tags.
		ConvertDetectorInstructions.setParams_NoTimeFrames(params, p.opts);
		p.input = context.substituteString(params, ConvertDetectorInstructions.param_inputfile);
		p.infile = new File(context.getCurrentProject().getKeyFiles().getBoundDir(), p.input);
		// The output name is computed from opts, so it must come after the options are loaded from
		// params.
		String fileName = p.opts.toOutputGCFilename(p.input).toString();
		p.outFile = new File(context.getCurrentProject().getKeyFiles().getBoundDir(), fileName);
		
		// Removes any earlier output first. A missing file is simply not deleted.
		p.outFile.delete();
		// Timeframes are looked up by the input name, parsed as a RawTrafficDataFilename.
		p.opts.trimInformation.setTimeframes(context.getCurrentProject().getPs().tags().getTimeframes(p.getInFile()));
		Detections2VehiclesHelper.convert(p.infile, p.opts, p.outFile);
		context.setFlag_ReloadFiles();
		// Returns only the output file's name, not its path.
		return p.outFile.getName();
	}
	
	/**
	 * Per-run holder for doExec. opts gets its classifier preset at construction through
	 * createOptions.
	 */
	static class AllConversionParams{
		String input;
		File infile = null;
		
		String vehicleclassifier;
		ObservationClassifier vehicleClassifier;
		File outFile;
		
		public RawTrafficDataFilename getInFile(){
			return new RawTrafficDataFilename(infile.getName());
		}
		
		final DetectionToVehicleAlgorithmConversionOptions opts = convertdetectorfile.createOptions();
	}
	
	/**
	 * The only way to construct ConvertDetectorInstructions from outside, since its constructor is
	 * private.
	 */
	public static ConvertDetectorInstructions newConvertDetectorInstructions(GCFMExecutable exe, GCFileManagerCurrentProject currentProject){
		return new ConvertDetectorInstructions(exe, currentProject);
	}
	
	/**
	 * Each call returns a new options object preset to the austroads94x classifier. Callers
	 * overwrite the classifier afterwards when params name another one.
	 */
	public static DetectionToVehicleAlgorithmConversionOptions createOptions(){
		DetectionToVehicleAlgorithmConversionOptions opts = new DetectionToVehicleAlgorithmConversionOptions();
		WKClassificationSystemName classID = WKClassificationSystemName._austroads94x;
		ObservationClassifier vc = GCFileOperationsManager.getClassifier(classID);
		opts.classifier.set(classID, vc);
		return opts;
	}

	/**
	 * A live view over exe.commands, filtered to entries whose id is cmdname. Lookups by file name
	 * scan the whole list.
	 */
	public static class ConvertDetectorInstructions implements Iterable<GCFMExecutable.GCFMExecutableCommand> {
		public final GCFMExecutable exe;
		public final GCFileManagerCurrentProject project;

		
		private ConvertDetectorInstructions(GCFMExecutable e, GCFileManagerCurrentProject p){
			this.exe = e;
			this.project = p;
		}
		
		/**
		 * Serial stays 0 when the header has no SN values or when the first one is not a valid
		 * long. srcBinFilename is null when there are no source file names.
		 */
		private void setComment(DetectionToVehicleAlgorithmConversionOptions opts, RawTrafficDataHeader header) {
			opts.comment.fileDescription = header.S.SL.getStationLabel(StationLabelElementField.description);
			opts.comment.fileST = header.S.ST;
			opts.comment.Serial = 0L;
			try {
				if (header.S.SN.hasValues())
					opts.comment.Serial = Long.parseLong(header.S.SN.getValue(0));
			}catch(Exception e) {
				// ignore
			}
			opts.comment.srcBinFilename = header.F.FV.sourceFilenames.size()>0?(String) header.F.FV.sourceFilenames.get(0):null;
		}
		
		/**
		 * Appends a new command through the options overload without checking whether one already
		 * exists for this file name.
		 */
		public GCFMExecutable.GCFMExecutableCommand pushCommand(String fileName,RawTrafficDataHeader header) throws Exception {
			DetectionToVehicleAlgorithmConversionOptions opts = createOptions();
			setComment(opts, header);
			return this.pushCommand(fileName, opts);
		}
		/**
		 * Replaces only the stored comment text. The command's params stay as they were, and
		 * nothing happens when no command matches.
		 */
		public void updateHeader(String fileName, RawTrafficDataHeader header) {
			GCFMExecutable.GCFMExecutableCommand cmd = getCommand(fileName);
			if (cmd==null) return;
			
			DetectionToVehicleAlgorithmConversionOptions opts = createOptions();
			setComment(opts, header);
			cmd.comment = opts.comment.toString();
		}
		
		/**
		 * Both ab_spacing and ba_spacing are written from DetectorSpacing. Trim rules are added
		 * only when trim information is set, while the filter hours are always written.
		 */
		public GCFMExecutable.GCFMExecutableCommand pushCommand(String fileName, DetectionToVehicleAlgorithmConversionOptions opts) throws Exception {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put(ConvertDetectorInstructions.param_inputfile, fileName);
			
			params.put("vehicleclassifier", opts.classifier.getID());
			
			params.put("stationid", opts.stationID.getValue());
			
			params.put("ab_dir", opts.AB.Direction.getCode());
			params.put("ab_lane", opts.AB.Lane.getCode());
			params.put("ab_spacing", opts.DetectorSpacing);
			params.put("a_lockout", opts.getALockoutTime());
			params.put("a_signaldelay", opts.getADelayTime());

			params.put("ba_lane", opts.BA.Lane.getCode());
			params.put("ba_spacing", opts.DetectorSpacing);

			params.put("b_lockout", opts.getBLockoutTime());
			params.put("b_signaldelay", opts.getBDelayTime());

			opts.QC.setTo(params);
			if (opts.trimInformation.isSet()) {
				params.put("trim_start", opts.trimInformation.info.getStartRule_Deprecated());
				params.put("trim_finish", opts.trimInformation.info.getFinishRule_Deprecated());
			}
			params.put("filterhours_start", opts.trimInformation.filterHours.getStartHour());
			params.put("filterhours_duration", opts.trimInformation.filterHours.getDuration());

			GCFMExecutable.GCFMExecutableCommand result = exe.pushCommand(cmdname, params);
			result.comment = opts.comment.toString();
			return result;
		}
		/**
		 * The parameter key that holds the detector file name. It is shared by setTypicalParams,
		 * pushCommand and getFilename.
		 */
		final static String param_inputfile = "input";

		/**
		 * Missing keys fall back as follows: classifier austroads94x, direction and lanes code 1,
		 * delays 0 and lockouts 30. Spacing and filter hours keep their current values on result.
		 * Values are read raw, without context substitution, and ba_spacing is never read.
		 */
		private static void setParams_NoTimeFrames(JSONObjectFacade params, DetectionToVehicleAlgorithmConversionOptions result){
			WKClassificationSystemName classID = WKClassificationSystemName.valueOf((String)params.getString("vehicleclassifier", WKClassificationSystemName._austroads94x.name()));
			result.classifier.set(classID, GCFileOperationsManager.getClassifier(classID));
			result.stationID.set(params.getString("stationid"));
			result.AB.Direction = ChannelDirEnum.fromCode(params.getInt("ab_dir", 1));
			result.DetectorSpacing = params.getDouble("ab_spacing", result.DetectorSpacing);
			result.AB.Lane = ChannelLaneData.fromCode(params.getInt("ab_lane", 1));
			result.setAOptions(params.getInt("a_signaldelay", 0), params.getLong("a_lockout", 30));
			result.BA.Lane = ChannelLaneData.fromCode(params.getInt("ba_lane", 1));
			result.setBOptions(params.getInt("b_signaldelay", 0), params.getLong("b_lockout", 30));
			result.QC.setFrom(params);
			result.trimInformation.setInfo(params.getString("trim_start"),params.getString("trim_finish"));
			result.trimInformation.filterHours.set(params.getInt("filterhours_start", result.trimInformation.filterHours.getStartHour()), params.getInt("filterhours_duration", result.trimInformation.filterHours.getDuration()));
			// The COMMENT entry restores the comment fields that pushCommand stored as the
			// command's comment text.
			result.comment.setFromComment(params.getString("COMMENT"));;
		}
		

		
		/**
		 * Rebuilds the options a stored command would use without running it. Timeframes are not
		 * included.
		 */
		public static DetectionToVehicleAlgorithmConversionOptions getOpts_NoTimeFrames(GCFMExecutable.GCFMExecutableCommand cmd){
			DetectionToVehicleAlgorithmConversionOptions result = createOptions();
			setParams_NoTimeFrames(cmd.params, result);
			return result;
		}
		
		
		/**
		 * Removes only the first command matching the name. Returns false when none matches.
		 */
		public boolean removeCommand(String fileName) {
			GCFMExecutable.GCFMExecutableCommand cmd = getCommand(fileName);
			if (cmd != null)
				return exe.commands.remove(cmd);
			return false;
			
		}

		/**
		 * Returns the first match in list order, comparing names exactly and case-sensitively.
		 * Commands with no input name are skipped.
		 */
		public GCFMExecutable.GCFMExecutableCommand getCommand(String fileName) {
			for(GCFMExecutable.GCFMExecutableCommand cmd : exe.commands) {
				if (isCommand(cmd)) {
					String existingCmdFilename = getFilename(cmd);
					if (existingCmdFilename != null && existingCmdFilename.equals(fileName))
						return cmd;
				}
			}
			return null;
		}
		
		public static boolean isCommand(GCFMExecutable.GCFMExecutableCommand cmd) {
			return cmd.id.equals(cmdname);
		}
		public static String getFilename(GCFMExecutable.GCFMExecutableCommand cmd) {
			return (String) cmd.getParamValueAsString(convertdetectorfile.ConvertDetectorInstructions.param_inputfile);
		}

		public boolean hasFile(String fileName) {
			return getCommand(fileName)!=null;
		}

		@Override
		public Iterator<GCFMExecutable.GCFMExecutableCommand> iterator() {
			ArrayList<GCFMExecutable.GCFMExecutableCommand> result = new ArrayList<GCFMExecutable.GCFMExecutableCommand>();
			for(GCFMExecutable.GCFMExecutableCommand cmd : exe.commands) {
				if (isCommand(cmd))
					result.add(cmd);
			}
			return result.iterator();
		}
		
		
		
	}
	
}
