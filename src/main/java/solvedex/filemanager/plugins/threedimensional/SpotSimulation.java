/*
 * Builds a vehicle-passage simulation from a traffic data file. buildSimulation loads the records
 * and maps each channel of the station to a straight trajectory from the scene. It then turns each
 * observation into a vehicle crossing that trajectory at the recorded speed and collects the
 * vehicles into frames. The private constructor leaves buildSimulation as the only way to create
 * one, and loadResult tells callers whether the frames can be used.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.scenes.ComponentScene;
import solvedex.scenes.ComponentTrajectory;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.HashSet;

public class SpotSimulation {
  
  /**
   * warning returns whether to continue; loadTraffic calls loadingProgress after each record with
   * the next vehicle id.
   */
  public static interface SpotSimulationCallback {
    public boolean loadingProgress(int completedNumberOfFrames);
    public boolean warning(String info);
  }

  
  private SpotSimulationCallback callback;
  public LoadTrafficResult loadResult;
  private RawTrafficData data;
  private SimulationGeometry geometry;
  
  private SpotSimulation() {    
  }

  /**
   * Channels with no matching scene trajectory are left out here and reported once per channel
   * when a record uses them; only x and y are read, so every trajectory lies at z = 0.
   */
  private static SimulationGeometry loadSimulationGeometry(ComponentScene scene, RawTrafficDataStation station) {
    SimulationGeometry result = new SimulationGeometry();
    for (ChannelData cd : station.getAllChannels()) {      
      ComponentTrajectory traj = scene.getTrajectoryFromID(cd.getChannelID());
      if (traj != null) {
        result.addTrajectory(cd.getChannelID(), traj.start().getX(), traj.start().getY(), traj.end().getX(), traj.end().getY());
      }
    }

    return result;
  }

  public static SpotSimulation buildSimulation(File inputFile, ComponentScene scene, SpotSimulationCallback cb) throws Exception {
    SpotSimulation simulation = new SpotSimulation();
    // A missing scene is reported before the file is read.
    if (scene == null) {
      simulation.loadResult = LoadTrafficResult.noscene;
      return simulation;
    }
    simulation.callback = cb;
    // Load the traffic data
    simulation.data = RawTrafficDataFileTXTDecoder.loadFromFile(inputFile, true);
    // Build the geometry from the scene's trajectories
    simulation.geometry = loadSimulationGeometry(scene, simulation.data.header.S);

    // Compute the data
    simulation.loadResult = simulation.loadTraffic();

    return simulation;
  }
  
  
  /**
   * The id starts at 1 and rises after every record, ignored ones included, so reaching 200 stops
   * loading with reachedlimit after 199 records.
   */
  int limitObs = 200;

  protected final ThreeDFrames frames = new ThreeDFrames();
  
  enum LoadTrafficResult {
    nospeed,
    novehicles,
    usercancel,
    reachedlimit,
    noscene,
    ok    
  }
  
  private LoadTrafficResult loadTraffic() {
    if (data.numberOfObservations() < 2) return LoadTrafficResult.novehicles;
    if (!data.header.VV.contains(VehicleFieldsEnum.speed)) return LoadTrafficResult.nospeed;
    
    // ThreeDFrames places each vehicle by comparing it with the current frame's start, so the
    // order of the records decides the frames.
    data.sortObservations();
            
    int uuid = 1;   // vehicle ids start at 1
    
    for (VehicleRec rec: data.observations()) {
      HandleVehRecResult recres = handleVehicleRec(uuid, rec);
      // Ignored and zero-length records still use up an id, and loading goes on.
      if (recres == HandleVehRecResult.usercancel) return LoadTrafficResult.usercancel;
      
      uuid ++;
      if (callback != null)  callback.loadingProgress(uuid);
      
      if (uuid == limitObs) return LoadTrafficResult.reachedlimit;
    }
    
    return LoadTrafficResult.ok;

  }
    
  private HashSet<Integer> missingChannels = new HashSet<Integer>();

  enum HandleVehRecResult {
    usercancel,
    vehicleignored,
    trajectorylengthzero,
    ok
  }

  private HandleVehRecResult handleVehicleRec(long vehid, VehicleRec rec) {
    ThreeDTrajectory trajectory = this.geometry.getTrajectory(rec.channelID);
    if (trajectory == null) {      
      if (!missingChannels.contains(rec.channelID)) {
        missingChannels.add(rec.channelID);

        if (callback != null) {
          boolean userContinued = callback.warning("Can't find trajectory definition for channel = " + rec.channelID);
          if (!userContinued) return HandleVehRecResult.usercancel;
        }
      }
      return HandleVehRecResult.vehicleignored;
    }
    
    double length = trajectory.length;
    // Unlike a missing channel, a zero-length trajectory warns on every record that uses it.
    if (length == 0) {
      if (callback != null) {
        boolean userContinued = callback.warning("Length of trajectory " + rec.channelID + " must not be zero");
        if (!userContinued) return HandleVehRecResult.usercancel;
      }
      return HandleVehRecResult.trajectorylengthzero;
    }
    
    // Example: 72 km/h is 20 m/s, or 0.02 m/ms, so a 100 m trajectory takes 5000 ms.
    double speed = rec.getSpeedKph() / 3.6  / 1000;  // convert from km/h to m/msec
    long time = (long) (length / speed);

    MovingElmtVehicle vehicle = new MovingElmtVehicle(vehid);     
    vehicle.type = "class_" + rec.otherClassifications.vclassType[0];

    long t1 = rec.getTime();
    vehicle.begin.timeMSecs = t1;
    vehicle.end.timeMSecs = t1 + time; 
    vehicle.begin.position = trajectory.startPosition.clone();
    vehicle.begin.rotation = trajectory.rotation.clone();
    vehicle.end.position = trajectory.endPosition.clone();
    vehicle.end.rotation = trajectory.rotation.clone();

    // addVehicle rebases both times to the first vehicle's begin time.
    this.frames.addVehicle(vehicle);
    
    return HandleVehRecResult.ok;
  }
  
  

}
