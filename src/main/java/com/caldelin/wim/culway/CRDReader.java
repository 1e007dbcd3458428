package com.caldelin.wim.culway;

import com.vaultagemedia.apputils.TProperties;
import com.wellalin.traffic.common.LoggingPosition;
import com.wellalin.traffic.common.TrafficMonitoringStation;
import com.wellalin.traffic.filters.VehicleConsumer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads CRD files: one CRDVehicleRec per line; blank lines and lines starting with '#' are
 * skipped. As a producer it turns the records into vehicles with its calibration and hands them
 * to the inserted consumers.
 */
public class CRDReader {

	public static class CRDFileData {
		public final List<CRDVehicleRec> vehicles = new ArrayList<>();
	}

	/**
	 * @param accept keeps only the records it accepts; null keeps all
	 */
	public static CRDFileData read(String filename, Predicate<CRDVehicleRec> accept) throws Exception {
		CRDFileData result = new CRDFileData();
		int lineNo = 0;
		for (String line : Files.readAllLines(new File(filename).toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			CRDVehicleRec rec;
			try {
				rec = new CRDVehicleRec(line);
			} catch (Exception ex) {
				throw new Exception(filename + " line " + lineNo + ": " + ex.getMessage(), ex);
			}
			if (accept == null || accept.test(rec))
				result.vehicles.add(rec);
		}
		return result;
	}

	private String address;
	private final CRDProcessor processor = new CRDProcessor();
	private VehicleConsumer first;
	private final CulwayRawTallyRec tally = new CulwayRawTallyRec();

	public void setAddress(String filename) {
		this.address = filename;
	}

	public CulwayCalibrationFactors getCalibration() {
		return processor.getFactors();
	}

	public CulwayRawTallyRec getTally() {
		return tally;
	}

	/** Adds the consumer at the end of the chain. */
	public void insert(VehicleConsumer consumer) {
		if (first == null) {
			first = consumer;
			return;
		}
		VehicleConsumer last = first;
		while (last.getNext() != null)
			last = last.getNext();
		last.insert(consumer);
	}

	/** Factors set as logger properties of the station's first position override the calibration. */
	public void init(TrafficMonitoringStation station, TProperties options) {
		LoggingPosition lp = station.getPosition(0);
		for (String key : CulwayCalibrationFactors.KEYS) {
			String value = lp.getLoggerProperty(key);
			if (value != null)
				getCalibration().put(key, Double.parseDouble(value));
		}
	}

	/** Reads the whole file and sends every vehicle down the consumer chain. */
	public void produce() throws Exception {
		CRDFileData data = read(address, null);
		for (CRDVehicleRec rec : data.vehicles) {
			var veh = processor.process(rec, tally);
			if (first != null)
				first.consume(veh);
		}
	}

	public void close() {
		first = null;
	}
}
