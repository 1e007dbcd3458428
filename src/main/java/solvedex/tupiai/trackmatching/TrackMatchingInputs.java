/*
 * Holds the track matching settings: screen size, match thresholds, track box decoder, file paths
 * and the remote reference-track location. copyFrom copies every group field by field.
 */
package solvedex.tupiai.trackmatching;

import solvedex.traffic.formats.XYPoint;

import java.io.File;

public  class TrackMatchingInputs {

    /**
     * Final and changed in place by setScreenDimensions and copyFrom, so other references to it
     * see updates. It stays 0 by 0 until set.
     */
    public final XYPoint screenDimensions = new XYPoint(0, 0);
  
    public void setScreenDimensions(int x, int y) {
      screenDimensions.x = x;
      screenDimensions.y = y;
    }

    public int minPoints = 2;
    public boolean jsOrJSON = false;
    public long framesPerSecond = 10;
    public int maxFrameGap = 50;

    public TrackBoxFileDecoderEnum trackBoxFormat = TrackBoxFileDecoderEnum.trackBoxFileDecoder;
    
    public boolean downloadLatestReferenceTracks = false;
    
    
    public final TrackMatchingPaths paths = new TrackMatchingPaths();
    public static class TrackMatchingPaths {
    
        public String input;
        public String workingDir;
    
        protected File getInputRootDir() {
            return new File(input);
        }
        /**
         * Falls back to the input's parent, e.g. input "/data/tracks" gives "/data". A
         * single-segment input path has no parent and yields null.
         */
        public File getWorkingDir() { 
            if (workingDir != null) {
                return new File(workingDir);
            } else {
                return getInputRootDir().getParentFile();
            }       
        }
        
        public void copyFrom(TrackMatchingPaths other) {
            this.input = other.input;
            this.workingDir = other.workingDir;
        }

        public File getOutputDir() {
            return getWorkingDir();
        }  
    }

    public final TrackMatchingCRMInputs crm = new TrackMatchingCRMInputs();

    public static class TrackMatchingCRMInputs {
    
        public String crmRoot = "https://tracking.example/crm";

        public long projectID;
        public String stationID;
        public String cameraID;

        public void copyFrom(TrackMatchingCRMInputs other) {
            this.crmRoot = other.crmRoot ;
            this.projectID = other.projectID;
            this.stationID = other.stationID;
            this.cameraID = other.cameraID;
        }
        
        /**
         * For example, projectID 7, station "S1" and camera "C2" give "/7/S1/C2". Unset strings
         * appear as "null".
         */
        public String getVRReferenceTracksPath() {
            return "/" + projectID + "/" + stationID + "/" + cameraID;
        }

        public String getVRReferenceTracksUrl() {
            return crmRoot + "/publicshared/videoanalysisdata" + getVRReferenceTracksPath() + "/vrreferencetracks";
        }

    }

    /**
     * screenDimensions, paths and crm are final, so they are copied into the existing objects
     * rather than replaced.
     */
    public void copyFrom(TrackMatchingInputs other) {
        minPoints = other.minPoints;
        jsOrJSON = other.jsOrJSON;
        framesPerSecond = other.framesPerSecond;
        maxFrameGap = other.maxFrameGap;
        trackBoxFormat = other.trackBoxFormat;
        downloadLatestReferenceTracks = other.downloadLatestReferenceTracks;
        screenDimensions.copyFrom(other.screenDimensions);
        paths.copyFrom(other.paths);
        crm.copyFrom(other.crm);
    }
  }
