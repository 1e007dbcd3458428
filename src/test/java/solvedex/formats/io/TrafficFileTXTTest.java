/*
 * Builds one sample of traffic data and checks that it survives a save and load through a project
 * store kept in a temporary directory. The same sample is read back in full, header only, and
 * record by record through a callback. The TXT encoder and decoder are then tested directly:
 * corrupt lines must raise errors that name the file and line, values must be written in the
 * file's units, and a group pattern must build the axle groups. Other test classes reuse sample()
 * and T0, so changing them changes their expected values too.
 */
package solvedex.formats.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.KeyGenerator;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.project.PsProjectCountData;
import solvedex.project.impl.PsSingleProjectImpl;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.GCTrafficFormatException;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** A traffic file saved into a project and loaded back as the program does (PsProjectCountData). */
class TrafficFileTXTTest {

	/**
	 * Base instant for every time in the sample. Record times are stated as millisecond offsets
	 * from it.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 0, 31, 0).getTimeInMillis();

	/**
	 * Points the storage path at the temporary directory, loads the configuration with an error
	 * handler that ignores errors, and returns the count store of a single project built on that
	 * configuration.
	 */
	static PsProjectCountData counts(Path dir) throws Exception {
		Properties p = new Properties();
		p.setProperty("solvedex.storage.path", dir.toFile().getAbsolutePath());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> {});
		return new PsSingleProjectImpl(c, new KeyGenerator(), 7, null, 60000, 1).counts();
	}

	/** Two channels, labels, a classification system, 15 minute tallies and vehicles with axles and groups. */
	static RawTrafficData sample() throws Exception {
		RawTrafficData d = new RawTrafficData();
		RawTrafficDataHeader h = d.header;
		h.F.FV.producerVersion = "Tester 1.0";
		h.S.SI.set("1234");
		h.S.SG.read("-37.8136,144.9631");
		// The station's time range spans exactly one day from T0. The end time is checked after
		// the read-back.
		h.S.SR.set(T0, T0 + RawFmtUtils.MSEC_IN_DAY);
		// Channel 1 points north in lane code 1, with the opposite direction set on its from side.
		// The read-back checks both directions, the lane and the road lane type.
		ChannelData c1 = h.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		c1.from.setDir(ChannelDirEnum.s);
		c1.to1.laneType = ChannelLaneUsageType.road;
		// Channel 2 mirrors channel 1 by pointing south.
		h.S.addChannel(2, ChannelDirEnum.s.getCode(), 2).from.setDir(ChannelDirEnum.n);
		h.S.SL.addStationLabel(StationLabelElementField.description, "Main Rd, north of Smith St");
		h.S.SL.addChannelLabel(1, StationLabelElementField.description, "Northbound");
		h.S.SL.addOtherSystemStationLabel("roads", "A-7");
		// Sets the classification system on the tally header. After the read-back it reports a
		// maximum bin of 12.
		WKClassificationSystemName._austroads94.set(h.T);
		h.T.TD = TallyDurationEnum.m15;
		h.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		h.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);
		// These field lists decide the columns of vehicle lines. The corrupt-line test relies on
		// vehicleid and speed being adjacent, which gives the text ",17,85.2,".
		h.VV.addField(VehicleFieldsEnum.vehicleid);
		h.VV.addField(VehicleFieldsEnum.speed);
		h.VV.addField(VehicleFieldsEnum.vclass);
		h.VV.addField(VehicleFieldsEnum.length);
		h.VV.addField(VehicleFieldsEnum.idtag);
		h.VA.addField(AxleFieldsEnum.aspace);
		h.VA.addField(AxleFieldsEnum.amass);
		h.VG.addField(AxleGroupFieldsEnum.gmass);

		// The truck is on channel 1 at 3_600_250 ms after T0, which is one hour plus 250 ms.
		VehicleRec truck = VehicleRec.createNoTZ(1, T0 + 3_600_250L);
		truck.id = 17;
		truck.speedKph = 85.2;
		truck.setTCValue(4);
		truck.lengthMeters = 9.75;
		// The plate holds both a comma and a semicolon, so any writer that splits on those
		// characters must quote or escape it.
		truck.setLicensePlate(null, "AB,1;2");
		// Each row is {spacing in metres, mass in kg}. The first axle has spacing 0.
		double[][] axles = { { 0, 5400 }, { 3.6, 7200 }, { 1.3, 7100 } };
		for (double[] a : axles) {
			truck.addAxle().aspaceMeters = a[0];
			truck.axles.last().amassKg = a[1];
		}
		// Two groups are built: a single-axle group on axle 0, and a tandem over axles 1 and 2
		// that reads back with naxles() equal to 2 and a mass of 14250.
		truck.addGroup(0, 0);
		truck.addGroup(1, 2).gmassKg = 14250;
		d.addObservation(truck);
		// The car has no axles and no groups, and it reads back with axleGroups null.
		VehicleRec car = VehicleRec.createNoTZ(2, T0 + 3_601_000L);
		car.id = 18;
		car.speedKph = 60;
		car.setTCValue(1);
		d.addObservation(car);

		// This tally is for channel 1, period 2, starting at T0. It reads back with its time at T0
		// plus 15 minutes and a sub-period of 2.
		VehicleTallyRec t = h.T.create(1, 2, T0);
		t.trafficmonitoring.totalMotorized = 12;
		t.trafficmonitoring.averageSpeedKph = 55.5;
		t.countsVehType.set(1, 10);
		t.countsVehType.set(4, 2);
		d.addTally(t);
		// The event text contains a comma, and it must come back unchanged through both the TXT
		// and JSON outputs.
		d.addMonitoringEvent(new MonitoringEventRec(0, T0 + 6 * RawFmtUtils.MSEC_IN_HOUR, "batterylow", "volts: 11,2"));
		return d;
	}

	@Test
	void savedFileReadsBackAsWritten(@TempDir Path dir) throws Exception {
		PsProjectCountData counts = counts(dir);
		RawTrafficDataFilename fn = RawTrafficDataFilename.create("1234", RawFmtUtils.newGregorianCalendar(T0), 1);
		counts.postRawCountData(fn, sample(), true);

		// Passing true loads the records as well as the header. The next test passes false and
		// gets the header alone.
		RawTrafficDataPlusFilename back = counts.getRawCountData(fn, true);
		RawTrafficDataHeader h = back.header();
		assertEquals("1234", h.S.SI.getValue());
		assertEquals(-37.8136, h.S.SG.point.latitude, 1e-9);
		assertEquals(T0 + RawFmtUtils.MSEC_IN_DAY, h.S.SR.getEndTime());
		ChannelData c1 = h.getChannel(1);
		assertEquals(ChannelDirEnum.n, c1.to1.getDir());
		assertEquals(ChannelDirEnum.s, c1.from.getDir());
		assertEquals(ChannelLaneData.fromCode(1), c1.to1.lane);
		assertEquals(ChannelLaneUsageType.road, c1.to1.laneType);
		assertEquals(ChannelDirEnum.s, h.getChannel(2).to1.getDir());
		assertEquals("Main Rd, north of Smith St", h.S.SL.getStationLabel(StationLabelElementField.description));
		assertEquals("Northbound", h.S.SL.getChannelLabel(1, StationLabelElementField.description));
		assertEquals("A-7", h.S.SL.getOtherSystemStationLabel("roads"));
		assertEquals(WKClassificationSystemName._austroads94, h.T.TC.WKID);
		assertEquals(12, h.T.TC.getMaximumBin());
		// FU is never set in the sample, so "metric" is the unit system the file gets by default.
		assertEquals("metric", h.F.FU.toString());
		assertEquals("Tester 1.0", h.F.FV.producerVersion);

		RawTrafficData d = back.data;
		assertEquals(2, d.numberOfObservations());
		VehicleRec truck = d.observations().get(0);
		assertEquals(T0 + 3_600_250L, truck.getTime());
		assertEquals(17, truck.id);
		assertEquals(85.2, truck.speedKph, 1e-9);
		assertEquals(4, truck.getTCValue());
		assertEquals("AB,1;2", truck.getLicensePlateValue());
		assertEquals(3, truck.axles.size());
		assertEquals(3.6, truck.axles.get(1).aspaceMeters, 1e-9);
		assertEquals(7100, truck.axles.get(2).amassKg, 1e-9);
		assertEquals(2, truck.axleGroups.size());
		AxleGroupRec tandem = truck.axleGroups.get(1);
		assertEquals(2, tandem.naxles());
		assertEquals(14250, tandem.massKg(), 1e-9);
		assertEquals(2, d.observations().get(1).channelID);
		// A vehicle saved without groups comes back with null groups, not an empty list.
		assertNull(d.observations().get(1).axleGroups);

		VehicleTallyRec t = d.tallies().get(0);
		assertEquals(T0 + 15 * 60_000L, t.getTime());
		assertEquals(2, t.getHourlySubPeriod());
		assertEquals(12, t.trafficmonitoring.totalMotorized);
		assertEquals(55.5, t.trafficmonitoring.averageSpeedKph, 1e-9);
		assertEquals(2, t.countsVehType.getInt(4));
		MonitoringEventRec e = d.monitoringevents().get(0);
		assertEquals("batterylow", e.eventTypeID);
		assertEquals("volts: 11,2", e.text);
		assertEquals(T0 + 6 * RawFmtUtils.MSEC_IN_HOUR, e.getTime());
	}

	@Test
	void headerOnlyAndRecordByRecordReads(@TempDir Path dir) throws Exception {
		PsProjectCountData counts = counts(dir);
		RawTrafficDataFilename fn = RawTrafficDataFilename.create("1234", RawFmtUtils.newGregorianCalendar(T0), 1);
		counts.postRawCountData(fn, sample(), true);

		RawTrafficData headerOnly = counts.getRawCountData(fn, false).data;
		assertEquals(2, headerOnly.header.getNumberOfChannels());
		assertEquals(0, headerOnly.numberOfObservations() + headerOnly.numberOfTallies() + headerOnly.numberOfMonitoringEvents());

		// a receiver that declines the vehicles still gets the tallies and events, and can stop the read
		List<Object> got = new ArrayList<>();
		// onHeader returns false to decline the vehicles, so addObservation is never reached and
		// got holds only the tally and then the event. addMonitoringEvent returns false as the
		// receiver's request to stop.
		RawTrafficDataFileDecoderCallback receiver = new RawTrafficDataFileDecoderCallback() {
			RawTrafficDataHeader header;
			@Override public boolean onHeader(RawTrafficDataHeader h) { header = h; return false; }
			@Override public RawTrafficDataHeader getHeader() { return header; }
			@Override public boolean addTally(VehicleTallyRec tly) { got.add(tly); return true; }
			@Override public boolean addObservation(VehicleRec obs) { got.add(obs); return true; }
			@Override public boolean addMonitoringEvent(MonitoringEventRec evt) { got.add(evt); return false; }
			@Override public void close() {}
		};
		counts.loadRawCountData(fn, receiver);
		assertEquals(2, got.size());
		assertTrue(got.get(0) instanceof VehicleTallyRec);
		assertTrue(got.get(1) instanceof MonitoringEventRec);
		// The header kept in onHeader stays readable after loadRawCountData returns.
		assertEquals("1234", receiver.getHeader().S.SI.getValue());
	}

	@Test
	void unreadableFileNamesFileAndLine(@TempDir Path dir) throws Exception {
		File f = dir.resolve("1234_202401310000_1.txt").toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, sample());
		List<String> lines = Files.readAllLines(f.toPath());
		// v is the 0-based index of the first vehicle line. The error message counts lines from 1,
		// so it names line v + 1.
		int v = lines.indexOf(lines.stream().filter(l -> l.startsWith("V,")).findFirst().get());

		List<String> bad = new ArrayList<>(lines);
		// Replaces the speed after vehicle id 17 with text that is not a number, so that one line
		// fails to parse.
		bad.set(v, bad.get(v).replace(",17,85.2,", ",17,fast,"));
		Files.write(f.toPath(), bad);
		GCTrafficFormatException ex = assertThrows(GCTrafficFormatException.class, () -> RawTrafficDataFileTXTDecoder.loadFromFile(f, true));
		assertTrue(ex.getMessage().startsWith(f.getName() + ": Line " + (v + 1)), ex.getMessage());
		// the header alone still reads
		assertEquals("1234", RawTrafficDataFileTXTDecoder.loadFromFile(f, false).header.S.SI.getValue());

		bad = new ArrayList<>(lines);
		// A header key after the records is rejected, and the error names the last line,
		// bad.size().
		bad.add("SI 999");
		Files.write(f.toPath(), bad);
		ex = assertThrows(GCTrafficFormatException.class, () -> RawTrafficDataFileTXTDecoder.loadFromFile(f, true));
		assertTrue(ex.getMessage().contains("Line " + bad.size()), ex.getMessage());

		// An unknown line key also fails the load.
		Files.write(f.toPath(), List.of("SI 1234", "ZZ what"));
		assertThrows(GCTrafficFormatException.class, () -> RawTrafficDataFileTXTDecoder.loadFromFile(f, true));
	}

	@Test
	void valuesAreWrittenInTheFileUnits(@TempDir Path dir) throws Exception {
		RawTrafficData d = sample();
		// In US customary units speeds are written in mph: 85.2 kph / 1.609344 = 52.941, and 55.5
		// / 1.609344 = 34.486.
		d.header.F.FU.read("uscustomary");
		// tempair is declared, but no vehicle in the sample has a temperature, so the air value
		// must read back as unset.
		d.header.VV.addField(VehicleFieldsEnum.tempair);
		File f = dir.resolve("1234_202401310000_1.txt").toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		String text = Files.readString(f.toPath());
		// The vehicle line's columns are id 17, speed in mph, then class 4.
		assertTrue(text.contains(",17,52.941,4,"), text);
		// The tally line's columns are channel 1, period 2, motorized 12, speed in mph, then tc_0
		// as 0 and tc_1 as 10.
		assertTrue(text.contains(",1,2,12,34.486,0,10,"), text);

		RawTrafficData back = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		VehicleRec truck = back.observations().get(0);
		// The tolerance of 0.01 absorbs the rounding to three decimals when mph is converted back
		// to kph.
		assertEquals(85.2, truck.speedKph, 0.01);
		assertFalse(truck.hasTemperature() && truck.getTemperature().air.isSet());
		assertEquals(55.5, back.tallies().get(0).trafficmonitoring.averageSpeedKph, 0.01);

		// a group pattern field without group records builds the groups from the axles
		RawTrafficData p = RawTrafficDataFileTXTDecoder.loadFromString(String.join("\n", "SI 1", "SC 1,1,1,road,5,1,road",
				"VV speed,gpattern", "VA aspace", "V,2024/01/31 01:00:00.000,1,80,12|0|4|1.2;"), true, false);
		VehicleRec v = p.observations().get(0);
		assertEquals(2, v.axleGroups.size());
		assertEquals(2, v.axleGroups.get(1).naxles());
	}
}
