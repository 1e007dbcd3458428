/*
 * Encodes detection clusters as vehicle records in a raw traffic data text format. The header
 * carries values known only at the end, such as the end time and cluster metrics. So accept and
 * acceptVehicle write each record line to a temporary .body file beside the target, and onClose
 * writes the finished header through the encoder's writer, then copies the body after it.
 * setABLaneInfo and setVehicleClassification affect only records accepted after they run, while
 * header values set by any setter are written at close.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionClusterQC;
import com.wellalin.trafficsensors2.QCSpacingParameters;
import com.wellalin.trafficsensors2.VehicleClusterMetrics;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.EquipmentChannelElementField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.io.File;
import java.io.PrintWriter;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class DetectionClusterRawTrafficDataPrinter extends RawTrafficDataFileTXTEncoder implements Consumer<DetectionCluster> {
	private final RawTrafficData rtd;
	private File GCF_body;
	private PrintWriter pwbody;
	private RawTrafficDataFilename fileName;
	private final VehicleClusterMetrics clusterMetrics = new VehicleClusterMetrics();
	/**
	 * Indexed by channel ID: only channels 1 and 2 start enabled and setABLaneInfo may disable
	 * either, so records on any other ID are never written.
	 */
	private boolean [] hasChannel = {false, true, true, false, false};
	private WKClassificationSystemName vehicleClassifierID;
	private ObservationClassifier vehicleClassifier;
	private Predicate<VehicleRec> fixupBeforeClassification;
	private Predicate<VehicleRec> fixupAfterClassification;
	private ToIntFunction<DetectionCluster> qc = new DetectionClusterQC(); // default; null leaves the QC value unset
	public DetectionClusterRawTrafficDataPrinter(File toFile, String stationID, String serial, String srcFile) throws Exception {
		super(toFile); 
		// The body file sits in the target's folder with .body appended to the name, and onClose
		// deletes it after copying.
		this.GCF_body = new File(toFile.getParentFile(), toFile.getName() + ".body");
		rtd = new RawTrafficData();
		initRDF(rtd.header, stationID, serial, srcFile);
		pwbody = new PrintWriter(this.GCF_body);
	}
	public static void initRDF(RawTrafficDataHeader h, String stationID, String serial, String srcFile) {
		h.F.FV.producerVersion = "SOLVEDEX_D2V 22";
		h.F.FV.addSource(srcFile);
		// The file date is the time of construction, not a time taken from the data.
		h.F.FD = System.currentTimeMillis();
		h.S.SI.set(stationID);
		h.S.SN.add(serial);
		// Channel 1 defaults to direction n and channel 2 to direction s, both in lane 1;
		// setABLaneInfo can replace these.
		ChannelData cd = h.S.addChannel(1);
		cd.to1.setDir(ChannelDirEnum.n);
		cd.to1.lane = ChannelLaneData.fromCode(1);
		cd = h.S.addChannel(2);
		cd.to1.setDir(ChannelDirEnum.s);
		cd.to1.lane = ChannelLaneData.fromCode(1);
		// These declare the vehicle fields and the axle spacing field that records carry;
		// setVehicleClassification drops vclass when no classifier is given.
		h.VV.addField(VehicleFieldsEnum.vehicleid);
		h.VV.addField(VehicleFieldsEnum.speed);
		h.VV.addField(VehicleFieldsEnum.naxles);
		h.VV.addField(VehicleFieldsEnum.wbase);
		h.VV.addField(VehicleFieldsEnum.vclass);
		h.VV.addField(VehicleFieldsEnum.qc);
		h.VA.addField(AxleFieldsEnum.aspace);
	}
	public void setSensorSpacing(double sensor1to2Meters, double sensor2to1Meters, long sensor1signalDelay, long sensor2signalDelay, long sensor1Lockout, long sensor2Lockout, QCSpacingParameters sensor1QC, QCSpacingParameters sensor2QC) {
		// Channel 1 gets the sensor-1 values and channel 2 the sensor-2 values; each QC parameter
		// is stored under its own ID.
		rtd.header.S.SE.addChannelRec(EquipmentChannelElementField.sensorspacing, 1, sensor1to2Meters);
		rtd.header.S.SE.addChannelRec(EquipmentChannelElementField.sensorspacing, 2, sensor2to1Meters);
		rtd.header.S.SE.addChannelRecXX("signaldelay", 1, sensor1signalDelay);
		rtd.header.S.SE.addChannelRecXX("signaldelay", 2, sensor2signalDelay);
		rtd.header.S.SE.addChannelRecXX("lockout", 1, sensor1Lockout);
		rtd.header.S.SE.addChannelRecXX("lockout", 2, sensor2Lockout);
		rtd.header.S.SE.addChannelRecXX(sensor1QC.minaxlespacing.ID, 1, sensor1QC.minaxlespacing.getAsDouble());
		rtd.header.S.SE.addChannelRecXX(sensor2QC.minaxlespacing.ID, 2, sensor2QC.minaxlespacing.getAsDouble());
		rtd.header.S.SE.addChannelRecXX(sensor1QC.max2axlewheelbase.ID, 1, sensor1QC.max2axlewheelbase.getAsDouble());
		rtd.header.S.SE.addChannelRecXX(sensor2QC.max2axlewheelbase.ID, 2, sensor2QC.max2axlewheelbase.getAsDouble());
		rtd.header.S.SE.addChannelRecXX(sensor1QC.converterrortocar.ID, 1, sensor1QC.converterrortocar.getAsInt());
		rtd.header.S.SE.addChannelRecXX(sensor2QC.converterrortocar.ID, 2, sensor2QC.converterrortocar.getAsInt());
		rtd.header.S.SE.addChannelRecXX(sensor1QC.adjust2axletrucktocar.ID, 1, sensor1QC.adjust2axletrucktocar.getAsDouble());
		rtd.header.S.SE.addChannelRecXX(sensor2QC.adjust2axletrucktocar.ID, 2, sensor2QC.adjust2axletrucktocar.getAsDouble());
	}
	public void setABLaneInfo(ChannelDirEnum dirABPair, ChannelLaneData ABLane, ChannelLaneData BALane) {
		// A lane whose code equals the undefined code disables its channel: the channel is removed
		// from the header and its records are skipped in acceptVehicle. Channel 1 runs in
		// dirABPair, coming from the opposite direction, and channel 2 runs the reverse way.
		hasChannel[1] = !ChannelLaneData.undefined.equals(ABLane.getCode());
		hasChannel[2] = !ChannelLaneData.undefined.equals(BALane.getCode());
		if (hasChannel[1]) {
			rtd.header.S.getChannel(1).to1.setDir(dirABPair);
			rtd.header.S.getChannel(1).to1.lane = ABLane;
			rtd.header.S.getChannel(1).from.setDir(dirABPair.getOppositeDir());
		} else {
			rtd.header.S.removeChannel(1);
		}
		if (hasChannel[2]) {
			rtd.header.S.getChannel(2).to1.setDir(dirABPair.getOppositeDir());
			rtd.header.S.getChannel(2).to1.lane = BALane;
			rtd.header.S.getChannel(2).from.setDir(dirABPair);
		} else {
			rtd.header.S.removeChannel(2);
		}
	}
	public void setVehicleClassification(WKClassificationSystemName VcountSystem, ObservationClassifier vehicleClassifier, Predicate<VehicleRec> fixupBeforeClassification, Predicate<VehicleRec> fixupAfterClassification) {
		this.vehicleClassifierID = VcountSystem;
		this.vehicleClassifier = vehicleClassifier;
		this.fixupBeforeClassification = fixupBeforeClassification;
		this.fixupAfterClassification = fixupAfterClassification;
		// Without a classifier the vclass field is removed from the header, and accept skips the
		// classification step.
		if (vehicleClassifier == null) {
			rtd.header.VV.removeField(VehicleFieldsEnum.vclass);
		}
	}
	public void setSR(long startTime, long endTime) {
		rtd.header.S.SR.set(startTime, endTime);
	}
	@Override
	public void accept(DetectionCluster cluster) {
		// Every cluster is added to the metrics, including those rejected just below.
		clusterMetrics.add(cluster);
		// Clusters with zero or one detection, and clusters with a negative first time, produce no
		// record; only the latter count as time errors.
		if (cluster.numberOfDetections() <= 1) 
			return;
		long time = cluster.firstTime();
		if (time < 0) {
			clusterMetrics.timeErrors++;
			return;
		}
		// The first accepted cluster fixes the start time, the classification system in the
		// header, and the file name from station ID and start date. Each later cluster moves the
		// end time to its own first time, so a single record sets no end time here.
		if (!rtd.header.S.SR.hasStartTime()) {
			if (vehicleClassifierID != null)
				// List which classification system was used on the VehicleRec and AxleRec
				vehicleClassifierID.set(rtd.header.T);	
			rtd.header.S.SR.setStartTime(time);
			fileName = new RawTrafficDataFilename();
			fileName.setStationID(rtd.header.S.SI.getValue());
			fileName.setStartDate(RawFmtUtils.newGregorianCalendar(time));
		} else {
			rtd.header.S.SR.setEndTime(time);
		}
		VehicleRec veh = rtd.header.VV.create(cluster.getChannelID(), time);
		cluster.toVehicle(veh);
		if (this.qc != null)
			veh.otherClassifications.qc = qc.applyAsInt(cluster);
		boolean useRec = true;
		// A fix-up returning false drops the record before classification.
		if (fixupBeforeClassification != null)
			useRec = fixupBeforeClassification.test(veh);
		if (!useRec)
			return;
		if (vehicleClassifier != null) 
			vehicleClassifier.apply(veh);
		acceptVehicle(veh);
	}
	/**
	 * Also a direct entry point for records already built. It applies only the
	 * after-classification fix-up and the channel check, without any classification.
	 */
	public void acceptVehicle(VehicleRec veh) {
		boolean useRec = true;
		if (fixupAfterClassification != null)
			useRec = fixupAfterClassification.test(veh);
		if (!useRec)
			return;
		// Any exception from the channel lookup or from encoding drops that record with no output.
		try {
			if (!hasChannel[veh.channelID]) 
				return;
			String line = this.toVehicle(rtd.header, veh);
			pwbody.println(line);
		} catch (Exception e) {
		}
	}
	protected void onClose() throws Exception {
		// The body writer is closed first so its content is flushed before copying. The metrics
		// are merged into the header before the header is written ahead of the body.
		if (pwbody != null)
			pwbody.close();
		clusterMetrics.addToHeader(rtd.header);
		this.writeHeader(super.pw, fileName, rtd.header);
		CopyUtils.copyAsText(GCF_body, super.pw);
		GCF_body.delete();
	}
}
