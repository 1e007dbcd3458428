/*
 * Turns a recording's vehicle observations into a WebVTT subtitle file, one cue per vehicle, so a
 * video of the site can show each vehicle event as it happens. doExport sorts the observations,
 * builds the labelling function from the header, has convertToCues place cues in milliseconds from
 * the survey start, and then has print write the cues out. The user parameters offset, maxduration
 * and channelids shift the cues earlier, cap their length and limit them to one channel. The
 * labeller keeps a running counter, so one instance must label the cues in time order.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class VehicleSubtitlesExport extends GCFM_SingleFileExport {
	@Override
	public String getId() {
		return "vehicle_vvt";
	}

	@Override
	public String getDescription() {
		return "Vehicle Event Video Subtitles";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return "vtt";
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<FileExportContextUserParam.FileExportParam>();
		result.add(new FileExportContextUserParam.FileExportParam("offset", Integer.class, "Offset in seconds of a message prior to the event occurring in the footage. E.g. 10 means to show the message 10 seconds earlier than the event appears in the footage", 0));
		result.add(new FileExportContextUserParam.FileExportParam("maxduration", Integer.class, "Duration in seconds of a message", 10));
		result.add(new FileExportContextUserParam.FileExportParam("channelids", String.class, "Whether to show certain channels", null));
		return result;
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	/**
	 * Sorting must come first, because convertToCues closes each cue at the next vehicle's time
	 * and so needs the observations in time order. Cue times are relative to the survey start time
	 * in the station header, and the last cue is closed at the survey end time.
	 */
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		data.data.sortObservations();

		ToVehicleCueLabel label = new ToVehicleCueLabel(data.data.header);
		List<VTTCue> cues = convertToCues(label, data.data.observations(), data.data.header.S.SR.getStartTime(), data.data.header.S.SR.getEndTime());

		File result = null;
		// The output is named after the first source file when the header lists one; otherwise the
		// station ID is used.
		if (data.data.header.F.FV.sourceFilenames.size() > 0) {
			result = newFile(toDir, this, data.data.header.F.FV.sourceFilenames.get(0), null);
		} else {
			result = newFile(toDir, this, data.getStationID(), null);
		}

		PrintWriter out = new PrintWriter(result);
		try {
			print(out, cues);
		} finally {
			out.close();
		}

		return result;
	}

	private void print(PrintWriter out, List<VTTCue> cues) {
		SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("HH:mm:ss.SSS");
		out.println("WEBVTT");
		for (VTTCue c : cues) {
			// WebVTT needs a blank line to separate the header from the first cue and each cue
			// from the next.
			out.println();
			// Cue start and end are millisecond offsets from the survey start, written in
			// hours:minutes:seconds.millis form.
			out.print(sdf.format(c.getStartTime()));
			out.print(" --> ");
			out.println(sdf.format(c.getEndTime()));
			// A cue with no label is still written, with an empty text line.
			out.println(c.label != null ? c.label : "");
			out.flush();
		}
	}

	/**
	 * Holds the parsed user parameters and also acts as the vehicle filter; a channelid of -1 lets
	 * every vehicle through.
	 */
	static class VehicleSubtitlesExport_Inputs extends ExportOptions implements Predicate<VehicleRec> {
		int channelid = -1;

		int MAX_DURATION_SECS;
		int offsetSeconds;

		void setChannelids(String value) {
			if (value == null) {
				return;
			}
			try {
				// If the value cannot be parsed as an integer, channelid stays -1, so the
				// parameter is ignored and no channel is filtered out.
				this.channelid = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}

		long MAX_DURATION() {
			// Converts the cap from seconds to the milliseconds used by cue times.
			return MAX_DURATION_SECS * 1000;
		}

		@Override
		public boolean test(VehicleRec v) {
			if (this.channelid == -1) {
				return true;
			} else {
				return v.channelID == channelid;
			}
		}

		@Override
		public void doInitFromUserParams(FileExportContextUserParam userParam) {
			MAX_DURATION_SECS = userParam.getNamedValue("maxduration", 10);

			offsetSeconds = userParam.getNamedValue("offset", 0);
			setChannelids(userParam.getNamedValue("channelids"));
		}
	}

	/**
	 * Each cue starts at its vehicle's time and ends at the next kept vehicle's time, capped at
	 * maxduration. For example, with offset 10, maxduration 10, a start of 08:00:00 and vehicles
	 * at 08:00:30 and 08:00:33, the first cue runs from 00:00:20 to 00:00:23. The second runs from
	 * 00:00:23 toward the survey end and is cut to 00:00:33.
	 */
	private List<VTTCue> convertToCues(Function<VehicleRec, String> f, Collection<VehicleRec> vehicles, long startTime, long endTime) {
		VehicleSubtitlesExport_Inputs inputs = new VehicleSubtitlesExport_Inputs();
		inputs.initFromUserParams(getUserParam());

		// moving the time origin forward makes every cue appear offsetSeconds earlier
		startTime += (inputs.offsetSeconds * 1000);

		List<VTTCue> cues = new ArrayList<>();
		VTTCue lastCue = null;
		for (VehicleRec v : vehicles) {
			if (!inputs.test(v)) {
				continue;
			}
			if (lastCue == null) {
				lastCue = new VTTCue(v.getTime() - startTime);
				lastCue.label = f.apply(v);
			} else {
				lastCue.setEndTime(v.getTime() - startTime);
				// A long gap before the next vehicle would leave the old label showing too long,
				// so the cue is cut to the cap.
				if (lastCue.getDuration() > inputs.MAX_DURATION()) {
					lastCue.setEndTime(lastCue.getStartTime() + inputs.MAX_DURATION());
				}
				// A cue is added to the list only once its end is known, which is when the next
				// kept vehicle arrives.
				VTTCue newCue = new VTTCue(v.getTime() - startTime);
				newCue.label = f.apply(v);
				cues.add(lastCue);
				lastCue = newCue;
			}
		}
		if (lastCue != null) {
			// No vehicle follows the final one, so it runs until the survey end time, again
			// capped.
			lastCue.setEndTime(endTime - startTime);
			if (lastCue.getDuration() > inputs.MAX_DURATION()) {
				lastCue.setEndTime(lastCue.getStartTime() + inputs.MAX_DURATION());
			}
			cues.add(lastCue);
		}
		return cues;
	}

	static class VTTCue extends Timeframe {
		public VTTCue(long time) {
			super.setStartTime(time);
		}
	}

	/**
	 * Builds a two-line cue text: a running number with a vehicle class name, then the channel's
	 * lane type, direction and description when these are defined.
	 */
	static class ToVehicleCueLabel implements Function<VehicleRec, String> {

		private int count;

		private final RawTrafficDataHeader header;
		SpecialClassificationCounter TCerror = null;
		SpecialClassificationCounter TCtruck = null;
		SpecialClassificationCounter TCmcycle = null;
		SpecialClassificationCounter TCbus = null;
		SpecialClassificationCounter TCped = null;
		SpecialClassificationCounter TCbike = null;

		ToVehicleCueLabel(RawTrafficDataHeader h) {
			this.header = h;
			if (this.header.T.TC.WKID != null) {
				// If any lookup throws, the classifiers already assigned are kept and the rest
				// stay null, which only narrows the class names used.
				try {
					TCerror = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.error);
					TCtruck = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.truck);
					TCmcycle = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.motorcycle);
					TCbus = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bus);
					TCped = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
					TCbike = this.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * The checks run in a fixed order, so a class counted by more than one classifier takes
		 * the first name that matches (truck before motorcycle, bus, pedestrian, bicycle and
		 * error). A class counted by none is shown as its number.
		 */
		private String getTC(int vclass) {
			if (TCtruck != null && TCtruck.isCounted(vclass)) {
				return "Truck";
			} else if (TCmcycle != null && TCmcycle.isCounted(vclass)) {
				return "MCycle";
			} else if (TCbus != null && TCbus.isCounted(vclass)) {
				return "Bus";
			} else if (TCped != null && TCped.isCounted(vclass)) {
				return "Ped";
			} else if (TCbike != null && TCbike.isCounted(vclass)) {
				return "Bike";
			} else if (TCerror != null && TCerror.isCounted(vclass)) {
				return "Error";
			} else {
				return "Cl-" + Integer.toString(vclass);
			}
		}

		@Override
		public String apply(VehicleRec v) {
			// apply is only called for vehicles that passed the channel filter, so the numbering
			// runs without gaps across the cues written.
			count++;
			StringBuilder l = new StringBuilder();
			l.append(count);
			l.append(". ");
			l.append(getTC(v.getTCValue()));
			// This line break splits the cue into two subtitle lines.
			l.append("\r\n");
			ChannelData cd = header.S.getChannel(v.channelID);
			if (cd.to1.laneType != ChannelLaneUsageType.undefined) {
				l.append(cd.to1.laneType.getDescription());
			}
			if (cd.to1.getDir() != ChannelDirEnum.undefined) {
				l.append(' ');
				l.append(cd.to1.getDir().getDescription());
				l.append(" Bd");
			}
			String desc = cd.getLabels().get(StationLabelElementField.description);
			if (desc != null) {
				l.append(' ');
				l.append(desc);
			}
			return l.toString();
		}
	}
}
