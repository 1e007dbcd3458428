/*
 * Turns per-object trajectory files into a set of raw traffic vehicle records. init registers one
 * channel for each stop line that has a flow direction. Each trajectory passed to add, directly or
 * through test (which first loads it from a file), then yields at most one record per direction,
 * taken at the first point where it crosses that direction's stop line. writeTo sorts the
 * collected observations, completes the header and saves them as text. init has to run before add:
 * until it does, every computer slot is null and add records nothing.
 */
package solvedex.filemanager;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.trajectory.VehicleTrajectoryCrossedLineComputer;
import solvedex.tupiai.vrmodel.CrossedLineCondition;
import solvedex.tupiai.vrmodel.SceneStopLine;
import solvedex.tupiai.vrmodel.VREngine;
import solvedex.tupiai.vrmodel.VREngineClassifier;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

public class ConvertObjectTrajectoryToVehicle implements Predicate<File>{

    final RawTrafficData rtd;
    private VREngineClassifier classifier;
        
    // one computer per flow direction, indexed by the direction's ordinal
    private final VehicleTrajectoryCrossedLineComputer[] stopLineComputers = new VehicleTrajectoryCrossedLineComputer[9];
        
    public ConvertObjectTrajectoryToVehicle(String srcFile) {
        rtd = new RawTrafficData();
        
        rtd.header.F.FD = System.currentTimeMillis();
        rtd.header.F.FV.sourceFilenames.add(srcFile);
        
        rtd.header.VV.addField(VehicleFieldsEnum.vehicleid);
        rtd.header.VV.addField(VehicleFieldsEnum.qc);
        rtd.header.VV.addField(VehicleFieldsEnum.speed);
    }
    
    public void init(VREngine engine, VREngineClassifier c) {
        String camID = engine.getGeometry().getCamera().getID();
        rtd.header.S.SN.add(camID);
        if (c != null) {
            c.assignTo(rtd.header.T.TC);
            rtd.header.VV.addField(VehicleFieldsEnum.vclass);
            classifier = c;
        }
        for (final SceneStopLine sl: engine.getVRModel().getGeometry().getStopLines()) {
            if (sl.flowDirection != null) {                
                CrossedLineCondition crossedStopLine = engine.createCrossedLineCondition(sl.getID());
                VehicleTrajectoryCrossedLineComputer computer = new VehicleTrajectoryCrossedLineComputer(crossedStopLine);

                // The slot is chosen by the direction's ordinal, so a later stop line with the
                // same direction replaces the earlier computer here, while still adding its own
                // channel below.
                stopLineComputers[sl.flowDirection.ordinal()] = computer;
                // The channel ID is one past the current channel count, so with no channels yet
                // the first stop line gets 1 and the next gets 2.
                computer.channelID = rtd.header.S.getNumberOfChannels()+1;
                rtd.header.S.addChannel(computer.channelID).to1.setDir(sl.flowDirection);
            }            
        }        
    }
    
    public void add(ObjectTrajectory vehicleTraj) throws Exception {
        // Records are gathered for every direction first and added to rtd only afterwards, so an
        // exception partway through leaves rtd without any record from this trajectory.
        VehicleRec[] veh = new VehicleRec[stopLineComputers.length];
        for (int d=0; d < stopLineComputers.length; ++d) {
            if (stopLineComputers[d] != null) {
                // A null result means the trajectory never crosses this stop line, and no record
                // is made for this direction.
                DetectedObjectPlusAnalysis detectedObjectTraj = stopLineComputers[d].getFirstCrossingPoint(vehicleTraj);
                if (detectedObjectTraj != null) {
                    veh[d] = rtd.header.VV.create(stopLineComputers[d].channelID, detectedObjectTraj.getTime());
                    veh[d].id = vehicleTraj.ID;

                    if (classifier != null) {
                        // The class is computed once for each crossed direction, from the whole
                        // trajectory rather than from the crossing point.
                        int TC = classifier.getObjectClass(vehicleTraj);
                        veh[d].setTCValue(TC);
                    }

                    // confidence is the opencv estimated confidence of the object type detection
                    // object existence detectionweight may be used instead of confidence along with weight for classifcation
                    veh[d].otherClassifications.qc = (int)(100. * detectedObjectTraj.confidence);
                }
            }            
        }

        for (int d=0; d < stopLineComputers.length; ++d) {
            if (veh[d] != null) {
                rtd.addObservation(veh[d]);
            }
        }
    }
    
    /**
     * Builds the reverse mapping from a stored record. The detection gets a zero-sized box, the
     * record's time and its TC value as class index. Speed goes from km/h to m/s by dividing by
     * 3.6, so 54 km/h becomes 15 m/s.
     */
    public static DetectedObjectPlusAnalysis fromVehicle(VehicleRec veh) {
        DetectedObject det = new DetectedObject(veh.id, 0., 0., 0., 0.);
        det.time = veh.getTime();
        det.classIndex = veh.getTCValue();
        DetectedObjectPlusAnalysis result = new DetectedObjectPlusAnalysis(det);
        result.estimatedSpeedMS = veh.getSpeedKph()/3.6;
        return result;
    }
    
    /**
     * Call this after all add calls, because the station start and stop are derived from the
     * observations already collected.
     */
    public void writeTo(File rtdTxt) throws Exception {
        rtd.sortObservations();
        rtd.setStationStartStopFromObservations();
        RawTrafficDataFileTXTEncoder.writeData(rtdTxt, rtd);
    }

    /**
     * The trajectory ID is taken from the second value parsed from the file name and overrides
     * whatever the decoder set.
     */
    protected static ObjectTrajectory toObjectTrajectory(File f) throws IOException {
        long[] frameID_objectID=VROutputFiles.parseVehicleName(f.getName());
        ObjectTrajectory result = DetectedObjectDecoder.loadAsSingleTrajectory(f);
        result.ID = frameID_objectID[1];
        return result;
    }

    /**
     * Checked exceptions are wrapped in RuntimeException so that the Predicate signature can be
     * kept. When nothing is thrown the result is true, so a caller that stops on false never stops
     * early because of this method.
     */
    @Override
    public boolean test(File f) {
        try {
            ObjectTrajectory vehicleTraj = toObjectTrajectory(f);
            add(vehicleTraj);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw ((RuntimeException)e);
            }
            throw new RuntimeException(e);
        }
        return true;
    }

}
