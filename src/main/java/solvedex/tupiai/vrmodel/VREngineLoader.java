package solvedex.tupiai.vrmodel;

import solvedex.filemanager.VROutputFiles;
import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;
import solvedex.tupiai.trajectory.ObjectTrajectory;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

public class VREngineLoader {

   private final VREngine vrE;

   protected VROutputFiles dataFiles;

   VREngineLoader(VREngine vrE) {
      this.vrE = vrE;
   }

   public void init(VROutputFiles dataFiles) {
      this.dataFiles = dataFiles;
   }

   /**
    * Loads all vehicle trajectories but NOT all the raw objects
    */
   public void loadObjectsFromTrajectories() throws IOException {
      // Clearing first makes each load replace the previous one rather than merge into it, and the
      // frame bounds are rebuilt from the frames seen during this load.
      vrE.allFrames.clear();
      vrE.frameIDBoundaries.reset();

      // Each trajectory file is handed to the receiver, which parses its name and adds its boxes
      // to the frames.
      ReceiveTrajectoryFiles receiver = new ReceiveTrajectoryFiles(this);
      dataFiles.getAllVehicleTrajectoryTXT(receiver);
   }

   public void loadObjectsFromLog() throws IOException {
      vrE.allFrames.clear();
      vrE.frameIDBoundaries.reset();

      DetectedObjectPlusAnalysisList elements = new DetectedObjectPlusAnalysisList();
      DetectedObjectDecoder.decodeAll(dataFiles.getObjectsLog(), elements);

      // Frame bounds are widened for every decoded object, so they end up covering every frame in
      // the log.
      for (DetectedObjectPlusAnalysis vehtrajObj : elements) {
         vrE.frameIDBoundaries.accept(vehtrajObj.getFrameID());
         loadDetectedObjectPlusAnalysis(vehtrajObj);
      }
   }

   private void loadBoundingBoxesAcrossAllFrames(ObjectTrajectory vehicleTrajectory) {
      // add each of the vehicle's bounding boxes to the frame it belongs to
      for (DetectedObjectPlusAnalysis vehtrajObj : vehicleTrajectory) {
         loadDetectedObjectPlusAnalysis(vehtrajObj);
      }
   }

   /**
    * Frames are created lazily, so a frame ID with no objects never gets an entry in allFrames.
    */
   private void loadDetectedObjectPlusAnalysis(DetectedObjectPlusAnalysis vehtrajObj) {
      DetectedObjectPlusAnalysisList existingFrame = vrE.allFrames.get(vehtrajObj.getFrameID());

      if (existingFrame == null) {
         existingFrame = new DetectedObjectPlusAnalysisList();
         vrE.allFrames.put(vehtrajObj.getFrameID(), existingFrame);
      }

      existingFrame.add(vehtrajObj);
   }

   /**
    * File names encode the frameID and the ID of the tracked vehicle
    */
   static class ReceiveTrajectoryFiles implements Predicate<File> {
      final VREngineLoader loader;

      ReceiveTrajectoryFiles(VREngineLoader l) {
         this.loader = l;
      }

      @Override
      public boolean test(File vehTrajectoryTxtFile) {
         // [0] = frameID, [1] = ID of tracked vehicle
         long[] frameID_objectID = VROutputFiles.parseVehicleName(vehTrajectoryTxtFile.getName());

         // The bounds only see the frame ID encoded in the file name, not the frame of every box
         // the file holds.
         loader.vrE.frameIDBoundaries.accept(frameID_objectID[0]);
         // we now have a vehicle trajectory txt file for a vehicle with ID = frameID_objectID[1]

         try {
            // A file that fails to decode is dropped silently, but its frame ID has already
            // widened the bounds.
            final ObjectTrajectory vehicleTrajectory = DetectedObjectDecoder
                  .loadAsSingleTrajectory(vehTrajectoryTxtFile);
            vehicleTrajectory.ID = frameID_objectID[1];

            loader.loadBoundingBoxesAcrossAllFrames(vehicleTrajectory);
         } catch (Exception e) {
            // skip files that cannot be loaded
         }

         // Returning true keeps the file listing going after each file, whether it loaded or not.
         return true; // accept all files
      }
   }
}
