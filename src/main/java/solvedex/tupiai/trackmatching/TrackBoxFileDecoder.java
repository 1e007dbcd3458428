/*
 * Reads a comma-separated file of tracking boxes, one box per line after a header line, into
 * TrackBoxItem objects.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackBoxFileDecoder {
    
    // fields: frame_number,track_id,class_id,score,x,y,width,height
    TrackBoxItem toTrackBoxItem(String line) {
        // Every field is parsed as a double and then cast, so "12,3,1,0.9,..." gives frame 12,
        // track 3 and class 1; fields 4 and 5 are the top-left corner.
        final double[] fields = RawFmtUtils.splitDouble(line, ',');
        
        final TrackBoxItem box = new TrackBoxItem(fields[4], fields[5]);
        box.frame_number = (long) fields[0];
        box.track_id = (int)fields[1];
        box.class_id = (int)fields[2];
        box.score = fields[3];
        box.width = fields[6];
        box.height = fields[7];
        
        return box;
    }
    
    public List<TrackBoxItem> load(File f) throws IOException {
        final List<TrackBoxItem> result = new ArrayList<>();
        final List<String> trackStr = CopyUtils.loadStrings(f);
        // Starting at 1 skips the header line.
        for (int i=1; i < trackStr.size(); i++) {
            final TrackBoxItem box = toTrackBoxItem(trackStr.get(i));
            result.add(box);
        }
        return result;
    }
}
