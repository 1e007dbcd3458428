/*
 * Describes one camera directory, using the directory name as the camera ID, and holds its
 * timelapse, mp4 and avi lists. setHeader fills in the intersection, survey ID, description and
 * coordinate from a raw traffic data header. Until then, station and crossing queries return null
 * or false. Derived output files are named by camera ID and placed in the camera directory's
 * parent.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.gcfreader.CounterCoordinates;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public class WizardCameraInfo extends VideoCameraInformation
{
    public final File dir;
    public final List<File> timelapses = new ArrayList<File>();
    public final List<VideoImportFile> mp4Files = new ArrayList<>();
    public final List<VideoImportFile> aviFiles = new ArrayList<>();
    private long surveyID;
    private Intersection intersection;

    public WizardCameraInfo(File d)
    {
        super(d.getName());
        this.dir = d;
    }

    public void setHeader(RawTrafficDataHeader h) {
        // A null header leaves every field unchanged.
        if (h == null) return;
        this.intersection = new Intersection(h.S);
        this.surveyID = ClientIdentifiers.getTSSurveyID(h.S);
        this.setDescription(h.S.SL.getStationLabel(StationLabelElementField.description));
        CounterCoordinates cameraCoords = new CounterCoordinates(h.S);
        LatLongCoordinate ll = cameraCoords.getCoordinate();
        // prefer the camera's own coordinate, fall back to the station's
        if (ll != null)
            this.getCoordinate().setFrom(ll);
        else
            this.getCoordinate().setFrom(h.S.getCoordinate());
    }

    public Intersection getIntersection() {
        return intersection;
    }

    /**
     * Unlike the other getters this has no null check, so setHeader must already have received a
     * header.
     */
    public RawTrafficDataHeader toHeader() {
        return intersection.toHeader();
    }


    public String getStationID() {
        if (intersection == null) return null;

        return intersection.getID();
    }

    public long surveyID() {
        return surveyID;
    }

    public boolean hasCrossings() {
        if (intersection == null) return false;

        return intersection.hasCrossings();
    }

    public boolean hasUTurns()
    {
        if (intersection == null) return false;

        return intersection.numberOfUTurns() > 0;
    }

    public String getCameraID() {
        return super.getId();
    }

    public final File listFile()
    {
        return new File(dir.getParentFile(), this.getCameraID() + ".json");
    }

    /**
     * The extension comes from the enum constant's name, so camera "C12" gives "C12.mp4" in the
     * parent directory.
     */
    public File getCombinedTimelapse()
    {
        return new File(dir.getParentFile(), this.getCameraID() + "." + ConvertVideoFromEnum.mp4.name());
    }

    public File getKeyFramePng()
    {
        return new File(dir.getParentFile(), this.getCameraID() + ".jpg");
    }

    /**
     * Only mp4Files are scanned; avi files and timelapses never appear here.
     */
    public List<VideoImportFile> getAllTagged()
    {
        List<VideoImportFile> result = new ArrayList<>();

        for (VideoImportFile f: mp4Files) {
            if (f.isTagged())
                result.add(f);
        }
        return result;
    }

    public List<File> getTaggedMP4Files()
    {
        List<File> result = new ArrayList<>();

        for (VideoImportFile f: mp4Files) {
            if (f.isTagged())
                result.add(f.mp4);
        }
        return result;
    }

    @Override
    public String toString() {
        // Before setHeader runs, the station ID prints as "null".
        return this.getCameraID() + " " + this.getStationID() + " " + this.dir.getAbsolutePath();
    }
}
