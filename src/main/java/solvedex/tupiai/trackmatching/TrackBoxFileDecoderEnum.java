/*
 * Offers two ways of reading track boxes, chosen by file name, each also supplying the function
 * that turns a box into a time value. A name containing '_' after its first character goes to
 * detectedObjectDecoder and any other name to trackBoxFileDecoder, so exactly one constant matches
 * each name. The box list from decodeTrackBoxes is meant to be used together with that constant's
 * getComputeDateTime.
 */
package solvedex.tupiai.trackmatching;

import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.ObjectTrajectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * Encapsulates behaviour of tracking boxes
 */
public enum TrackBoxFileDecoderEnum {
    
    /**
     * Reads the comma-separated box format through TrackBoxFileDecoder.
     */
    trackBoxFileDecoder {
        @Override
        public List<TrackBoxItem> decodeTrackBoxes(File f) throws Exception {
            final TrackBoxFileDecoder tbDecoder = new TrackBoxFileDecoder();
            return tbDecoder.load(f);
        }

        @Override
        public boolean match(String fileName) {
            // Defined as the negation of the other constant's test, so the two never both match or
            // both fail.
            return ! detectedObjectDecoder.match(fileName);
        }
        
        @Override
        public ToLongFunction<TrackBoxItem> getComputeDateTime(File videoFilename, long framesPerSecond) {
            return new TrackMatching.ComputeDateTime(videoFilename, framesPerSecond);
        }
    },
    
    detectedObjectDecoder {
        
        // track id is the text between the first '_' and the following '.'
        private int parseTrackID(String fileName){
            // For "obj_42.csv", start is 4, end is indexOf('.', 5) = 6, and substring(4, 6) gives
            // 42; with no '.' after the '_', substring throws.
            final int start = 1 + fileName.indexOf('_');
            final int end = fileName.indexOf('.', start+1);
            return Integer.parseInt(fileName.substring(start, end));
        }

        @Override
        public List<TrackBoxItem> decodeTrackBoxes(File f) throws Exception {

            final int track_id = parseTrackID(f.getName());
            final ObjectTrajectory traj = DetectedObjectDecoder.loadAsSingleTrajectory(f);
            final List<TrackBoxItem> result = new ArrayList<>();
            // Each detection becomes one box whose area, class, score, frame and time come from
            // that detection, while the track ID comes from the file name.
            for (DetectedObjectPlusAnalysis det : traj) {
                final TrackBoxItem box = new TrackBoxItem(det.source.getArea());
                
                box.class_id = det.source.classIndex;
                box.frame_number = det.getFrameID();
                box.track_id = track_id;
                box.score = det.source.confidence;
                box.time = det.getTime();
                
                result.add(box);
            }
            
            return result;
        }

        @Override
        public boolean match(String fileName) {
            // Requiring an index above 0 means a '_' in the first position alone does not count.
            return fileName.indexOf('_') > 0;
        }
        
        @Override
        public ToLongFunction<TrackBoxItem> getComputeDateTime(File videoFilename, long framesPerSecond) {
            return new ToLongFunction<TrackBoxItem>() {
                @Override
                public long applyAsLong(TrackBoxItem value) {
                    // The time was copied from the detection in decodeTrackBoxes, so the video
                    // file and frame rate are not used.
                    return value.time;
                }
            };
        }
    }
    ;

    public abstract boolean match(String fileName);

    public abstract List<TrackBoxItem> decodeTrackBoxes(File f) throws Exception;

    public abstract ToLongFunction<TrackBoxItem> getComputeDateTime(File videoFilename, long framesPerSecond);

}
