/*
 * Loads WIM traffic data into per-channel vehicle collections, then runs a calibration search on
 * each channel. A file on disk is decoded twice. The first pass, with FigureOutHowToLoadData,
 * reads the header and tallies to choose where vehicle surface temperatures come from. The second
 * pass feeds vehicles into the shared WIMVehicleSelectionDataCallback, which builds one
 * WIMVehicleChannelData per header channel and routes each vehicle to it by channel ID. The chosen
 * temperature function must reach the callback before its onHeader runs, because channels capture
 * it when they are created; compute on the result then stores and prints each channel's best
 * factors.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecTemperature;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class WIMCalibrationAgent {
	
	/**
	 * Shared by every addFile call, so channels build up across files while header and fileName
	 * are overwritten; a later header that repeats a channel ID replaces that channel's collected
	 * data.
	 */
	private final WIMVehicleSelectionDataCallback importData = new WIMVehicleSelectionDataCallback();
	
	
	public void addFile(RawTrafficDataPlusFilename newGC) throws Exception {
			FigureOutHowToLoadData figureItOut = new FigureOutHowToLoadData();
			figureItOut.onHeader(newGC.header());
			// Must come before importData.onHeader, which passes getTemp into each new
			// WIMVehicleChannelData; in the other order, the channels would get the previous
			// file's function or null.
			importData.getTemp = figureItOut.getTemp;
			importData.onHeader(newGC.header());
			// add all vehicles
			for(VehicleRec v : newGC.data.observations()) {
				importData.addObservation(v);
			}	
	}
	
	public RawTrafficDataHeader addFile(File newGCFile, Consumer<VehicleRec> observationRule) throws Exception {
		importData.fileName = new RawTrafficDataFilename(newGCFile.getName());
        // need to load twice, first for tallies, then for vehicles
        {
            FigureOutHowToLoadData figureItOut = new FigureOutHowToLoadData();
            // Pass one needs only the header and tallies: FigureOutHowToLoadData picks the
            // temperature source in onHeader and receives tally temperatures in addTally.
            RawTrafficDataFileTXTAsyncDecoder firstDecoder = new RawTrafficDataFileTXTAsyncDecoder(figureItOut);
            firstDecoder.options.observationRule = observationRule;
            // don't add the monitoring events or vehicles
            firstDecoder.options.addMonitoringEvents = false;
            firstDecoder.options.addObservations = false;
            firstDecoder.options.addTallies = true;
            firstDecoder.load(newGCFile);
            // Copied after the first load finishes and before the second decoder is built, so the
            // second pass's onHeader creates channels with this file's temperature source.
            importData.getTemp = figureItOut.getTemp;
        }
        // second pass to add the vehicles
        {
            RawTrafficDataFileTXTAsyncDecoder secondDecoder = new RawTrafficDataFileTXTAsyncDecoder(importData);
            secondDecoder.options.observationRule = observationRule;
            RawTrafficDataHeader resultHeader = secondDecoder.load(newGCFile);
            return resultHeader;
            
        }
    }

    public WIMVehicleDataCurrentResult getResult() {
        return this.importData.result;
    }
    
    public String getStationID() {
        return this.importData.fileName.getStationID();
    }
	
	public RawTrafficDataHeader getLastFileHeader() {
		return this.importData.header;
	}
	
	public static class WIMVehicleDataCurrentResult {
		
		// map the channel IDs to the results
		final Map<Integer, WIMVehicleChannelData> channels = new HashMap<>();
		
		public WIMVehicleDataCurrentResult() {}
		
		/**
		 * Returns null for a channel ID that no header has declared; addObservation relies on this
		 * to drop such vehicles.
		 */
		public WIMVehicleChannelData getDataForChannel(final int chID) {
			return this.channels.get(chID);
		}
		
		protected Iterable<WIMVehicleChannelData> getChannels() {
			return this.channels.values();
		}
		
		/**
		 * The Predicate is used only as a sink: the boolean from test is ignored, and a null out
		 * silences all output.
		 */
		private void println(Predicate<Object> out, String value) {
			if(out != null) {
				out.test(value);
			}
		}
		
		public void compute(
				final double targetErrorFraction, 
				final int max_seconds_per_channel,
				final WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions options,
				final Predicate<Object> out
				) throws Exception {
			DecimalFormat df2 = new DecimalFormat("0.000");
			for(WIMVehicleChannelData d : this.getChannels()) {
				println(out, "Computing "+d);
				// Each channel is solved on its own with the same error target, time limit and
				// options, and its best value is stored on the channel before anything is printed.
				WIMVehicleDataBestValue result = d.compute(
						targetErrorFraction, 
						max_seconds_per_channel,
						options,
						out);
				d.bestResult = result;
				if(out != null) {
					println(out,"Best");
					println(out,"IF = " + df2.format(d.bestResult.impactFactor));
					println(out,"T1 = " + d.bestResult.tempFactor.temperatureFactors[0]);
					println(out,"T2 = " + d.bestResult.tempFactor.temperatureFactors[1]);
					println(out,"T3 = " + d.bestResult.tempFactor.temperatureFactors[2]);
					println(out,"T4 = " + d.bestResult.tempFactor.temperatureFactors[3]);
				}
				// Builds one line of the factors at indices 0 to 24, each with three decimals; for
				// example, 1.2 prints as 1.200. The line is built even when out is null, and
				// println then discards it.
				StringBuilder v = new StringBuilder("T");
				for(int c = 0; c < 25 ; ++c ) {
					v.append(' ');
					v.append(df2.format(d.bestResult.getFactor(c)));
				}
				println(out,v.toString());
			}
			
		}
		
	}
	
	static class SurfaceTemperatureFromVehicle implements Function<VehicleRec,Integer> {
		
		public SurfaceTemperatureFromVehicle() {}

		@Override
		public Integer apply(final VehicleRec veh) {
			if(!veh.hasTemperature()) {
				return null;
			}
			if(!veh.getTemperature().surface.isSet()) {
				return null;
			}
			// The int cast drops any fractional part toward zero, so 23.7 becomes 23 and -3.9
			// becomes -3.
			return (int) veh.getTemperature().surface.C;
		}
		
	}
	
	static class SurfaceTemperatureFromTallies implements Function<VehicleRec,Integer> {
		
		public SurfaceTemperatureFromTallies() {}
		
		// not implemented: no temperature is given for a vehicle
		@Override
		public Integer apply(VehicleRec veh) {
			return null;
		}
		
		
		// not implemented: tally temperatures are ignored
		public void addTemperature(int channelID, long time, VehicleRecTemperature.TemperatureReading surfaceC) {
			
		}
		
	}
	
	/**
	 * A probe for the first decoding pass that keeps no vehicles; the outer class reads its chosen
	 * temperature function directly from getTemp.
	 */
	public static class FigureOutHowToLoadData implements RawTrafficDataFileDecoderCallback {
		
		
		private Function<VehicleRec, Integer> getTemp = null;
		private RawTrafficDataHeader h;
			

		/** binding to decoder */
		public boolean onHeader(RawTrafficDataHeader header) {
			this.h = header;
			// When the tallies carry a surface-temperature field, the tally-based source is
			// chosen; otherwise temperatures are read from each vehicle record.
			if(header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.tempsurf)) {
				getTemp = new SurfaceTemperatureFromTallies();
			} else {
				getTemp = new SurfaceTemperatureFromVehicle();
			}
			return false;
		}

		/** binding to decoder */
		@Override
		public void close() throws Exception {}

		/** binding to decoder */
		public RawTrafficDataHeader getHeader() {
			return this.h;
		}

		/** binding to decoder */
		public boolean addTally(VehicleTallyRec tly) throws Exception {
			// Tally temperatures are forwarded only when onHeader picked the tally-based source.
			if(this.getTemp instanceof SurfaceTemperatureFromTallies) {
				SurfaceTemperatureFromTallies gt = (SurfaceTemperatureFromTallies) getTemp;
				gt.addTemperature(tly.channelID, tly.getTime(), tly.trafficmonitoring.averageTemp.surface);
			}
			return true;
		}

		/** binding to decoder */
		public boolean addObservation(VehicleRec obs) throws Exception {
			return false;
		}

		/** binding to decoder */
		public boolean addMonitoringEvent(MonitoringEventRec evt) throws Exception {
			return false;
		}
		
	}
	
	/**
	 * Receives the second decoding pass; its result outlives single files and gathers vehicles per
	 * channel.
	 */
	public static class WIMVehicleSelectionDataCallback implements RawTrafficDataFileDecoderCallback {
		
		final WIMVehicleDataCurrentResult result = new WIMVehicleDataCurrentResult();
		private RawTrafficDataHeader header;
		private RawTrafficDataFilename fileName;
		private Function<VehicleRec, Integer> getTemp = null;
				
		public WIMVehicleSelectionDataCallback() {
			
		}

		/** binding to decoder */
		public boolean onHeader(RawTrafficDataHeader h) {
			this.header = h;
			// make the channels
			for(ChannelData cd : header.S.getAllChannels()) {
				result.channels.put(cd.getChannelID(), new WIMVehicleChannelData(cd, getTemp));
			}
			// onHeader returns true only when the header has at least one channel, records vehicle
			// data and lists amass among its axle fields.
			if(header.getNumberOfChannels() == 0) {
				return false;
			}
			if(!header.VA.isRecording()) {
				return false;
			}
			if(!header.VA.contains(AxleFieldsEnum.amass)) {
				return false;
			}
			return true;
		}

		/** binding to decoder */
		public RawTrafficDataHeader getHeader() {
			return this.header;
		}

		/** binding to decoder */
		public boolean addTally(VehicleTallyRec tly) throws Exception {
			return true;
		}
		
		/** binding to decoder */
		public boolean addObservation(VehicleRec veh) throws Exception {
			WIMVehicleChannelData wvc = this.result.getDataForChannel(veh.channelID);
			// Vehicles on channels that the header does not declare are dropped, yet true is still
			// returned, just as for stored vehicles.
			if(wvc == null) {
				return true;
			}
			wvc.addObservation(veh);
			return true;
		}

		/** binding to decoder */
		public boolean addMonitoringEvent(MonitoringEventRec evt) throws Exception {
						return true;
		}

		/** binding to decoder */
		@Override
		public void close() throws Exception {
			
		}
		
				
		
	}
	
	

}
