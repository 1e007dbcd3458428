/*
 * One tracked bounding box: its area plus frame, track ID, class, score and time.
 */
package solvedex.tupiai.trackmatching;

import solvedex.traffic.formats.XYArea;

public class TrackBoxItem extends XYArea {
            public long frame_number;
            int track_id;
            public int class_id;
            long time;
            public double score;

            /**
             * Width and height start at zero and are set by the caller.
             */
            public TrackBoxItem(double tl_x, double tl_y) {
                super(tl_x, tl_y, 0, 0);
            }
            
            public TrackBoxItem(XYArea src) {
                super(src.x, src.y, src.width, src.height);
            }
}
