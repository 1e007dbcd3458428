/*
 * Wraps one camera video file for import. On construction it works out the camera serial, start
 * time and duration from the detected filename type and stores them in the inherited camera-file
 * fields. Formatting getters read those times back as date, time, weekday and whole-second
 * strings, and return null when the time is zero. Whether the video has been counted is answered
 * by a lookup function supplied by the caller. The file can also be turned into a project video
 * record or into a raw traffic data header paired with a filename.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.othersysteminterfaces.VideoFilename;
import solvedex.othersysteminterfaces.VideoFilenameEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.video.VideoCameraFileInformation;

import java.io.File;
import java.util.function.Function;

public class VideoImportFile extends VideoCameraFileInformation
{
    public VideoFilenameEnum fileType;

    final VideoFilename fileName;
    public final File mp4;

    public String stationID;

    private boolean tagged;
    /**
     * Lookup supplied from outside. getCountedStr and isCounted call it on every use, and treat a
     * null function or a null result as not counted.
     */
    public Function<VideoCameraFileInformation, RawTrafficDataPlusFilename> getLoadFileInfo;

    public VideoImportFile(File mp4, VideoFilenameEnum fileType, VideoFilename fileName)
    {
        this(mp4, fileType, fileName, 0);
    }
    public VideoImportFile(File mp4, VideoFilenameEnum fileType, VideoFilename fileName, long lengthBytes)
    {
        super(mp4);

        this.mp4 = mp4;
        this.fileType = fileType;
        this.fileName = fileName;

        // A zero or negative length means the caller gave no size, so the size on disk is used
        // instead; the three-argument constructor always passes 0.
        if (lengthBytes <= 0)
            lengthBytes = mp4.length();

        long startTime = 0;
        // The duration is an estimate from the byte length and file name, truncated to whole
        // seconds.
        long seconds = (int) fileType.guessDurationSeconds(lengthBytes, mp4.getName());

        // If parsing the start time throws, startTime stays 0 and construction carries on.
        try {
            startTime = fileType.getStartTime(mp4.getName(), mp4.lastModified(), (int) seconds);
        }
        catch(Exception ignore){}


        String serial = fileType.getSerial(mp4.getParentFile(), fileName);
        // The third value is in milliseconds, so a 300 second estimate becomes 300000.
        super.set(serial, startTime, seconds*1000);
        super.label = fileName.toString();
        super.setLength(lengthBytes);
    }

    public boolean isTagged() {
        return tagged;
    }
    public void setTagged(Boolean b) {
        this.tagged = b;
    }

    public String getDurationString()
    {
        // A zero end time means the duration is unknown.
        if (super.getEndTime() == 0)
            return null;

        long msecs = super.getEndTime() - super.getStartTime();
        // Integer division drops the remainder, so a span of 90500 ms gives "90".
        return Long.toString(msecs / 1000);
    }
    public void setDurationMSecs(long milliseconds)
    {
        // The duration is stored as an end time relative to the current start time, so set the
        // start time before calling this.
        this.setEndTime(this.getStartTime() + milliseconds);
    }

    public String getStartDate()
    {
        long l = getTime();
        if (l == 0)
            return null;

        return RawFmtUtils.ISO8601_DATEONLY_format(l);
    }

    public String getStartTimeStr()
    {
        long l = getTime();
        if (l == 0)
            return null;

        return RawFmtUtils.ISO8601_TIMEONLY_format(l);
    }

    public String getStartDay()
    {
        long l = getTime();
        if (l==0)
            return null;

        java.text.DateFormat df =
            RawFmtUtils.simpleDateFormat("EEE");
        return df.format(l); //"Mon" "Tue" etc
    }

    public String getCountedStr()
    {
        RawTrafficDataPlusFilename f=null;

        if (getLoadFileInfo != null)
            f = getLoadFileInfo.apply(this);

        return (f != null ? f.fileName.toString() : null);
    }

    public boolean isCounted()
    {
        RawTrafficDataPlusFilename f=null;

        if (getLoadFileInfo != null)
            f = getLoadFileInfo.apply(this);

        return f != null;
    }

    /**
     * Copies the file, length, camera ID, station ID, start time and duration; the duration is
     * truncated to an int number of seconds.
     */
    public SolveDexProjectVideoFile toVideoFile() throws Exception
    {
        SolveDexProjectVideoFile result = new SolveDexProjectVideoFile();
        result.set(mp4);
        result.length = getLength();
        result.setCameraID(getCameraID());
        result.stationID.set(this.stationID);

        int seconds = (int) this.getDurationSeconds();
        result.setCreateTime(this.getStartTime());
        result.setDurationSeconds(seconds);

        return result;
    }

    public String getParentDirName()
    {
        return mp4.getParentFile().getName();
    }

    public RawTrafficDataPlusFilename asRawTrafficData() {
        RawTrafficData rtd = new RawTrafficData();
        // The same station ID goes into both the header and the filename, so the two stay
        // consistent.
        rtd.header.S.SI.set(this.stationID);

        CounterIdentifiers c = new CounterIdentifiers(rtd.header.S);
        c.setCameraID(this.getCameraID());
        rtd.header.F.FV.addSourceFile(mp4);
        // The survey range spans the inherited start and end times.
        rtd.header.S.SR.set(this.getStartTime(), this.getEndTime());
        RawTrafficDataFilename fileName = new RawTrafficDataFilename();
        fileName.setStationID(this.stationID);
        fileName.setStartDate(RawFmtUtils.newGregorianCalendar(this.getStartTime()));
        return new RawTrafficDataPlusFilename(rtd, fileName);
    }
}
