/*
 * Keeps per-file tags and per-tag descriptions on disk, and the project index supplies each file
 * location. A data file's tag value file has 16 lines, and line i-1 holds tag i as empty (off), a
 * time, or time|note. setValue reads the current values, changes one tag and rewrites every line.
 * Tag 9's note carries an encoded timeframe list, which the timeframe methods decode, edit and
 * store back through setValue.
 */
package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.TagInformation;
import solvedex.domod.TagValue;
import solvedex.domod.TagValues;
import solvedex.project.PsProjectFileTags;
import solvedex.ps.ProjectFileIndex;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Allows simple tagging of project data files: tags 1-to-16 can be marked as true or false to label a file with
 * high level tags
 */
public class PsProjectFileTagsImpl implements PsProjectFileTags {
    private final ProjectFileIndex pfi;

    /**
     * Tag IDs run from 1 to 16, and a value file has one line per tag, with tag i on line i-1.
     */
    final int MAX_TAG = 16;
    public static final int TIMEFRAME_TAG = 9;

    public PsProjectFileTagsImpl(ProjectFileIndex pfi) {
        this.pfi = pfi;
    }

    /**
     * Only the first line becomes the description, so multi-line text from setInformation comes
     * back cut to its first line; an empty file gives a null description.
     */
    private TagInformation loadInformation(int tagValue, File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            TagInformation result = new TagInformation();
            result.value = tagValue;
            result.description = reader.readLine();
            return result;
        } finally {
            reader.close();
        }
    }

    @Override
    public void setInformation(int tagValue, String information) throws Exception {
        // A null description deletes the tag's information file instead of writing one.
        if (information == null) {
            clearInformation(tagValue);
            return;
        }

        File tagInfoFile = pfi.getFileTagInformationFile(tagValue);

        PrintWriter pw = new PrintWriter(tagInfoFile);
        try {
            pw.println(information);
        } finally {
            pw.close();
        }
    }

    private void clearInformation(int tagValue) {
        pfi.getFileTagInformationFile(tagValue).delete();
    }

    @Override
    public TagInformation getInformation(int tagValue) throws Exception {
        File tagInfoFile = pfi.getFileTagInformationFile(tagValue);
        // A missing file means no description; any read failure deletes the file and also returns
        // null, so a corrupt file is discarded rather than reported.
        try {
            if (!tagInfoFile.exists())
                return null;

            return loadInformation(tagValue, tagInfoFile);
        } catch (Exception ex) {
            tagInfoFile.delete();
            return null;
        }
    }

    private void loadTagValues(File fileName, TagValues result) throws Exception {
        List<String> items = CopyUtils.loadStrings(fileName);

        // Tags are parsed one line at a time; a file with fewer than 16 lines makes items.get
        // throw for the later tags, and the outer catch skips them.
        for (int i = 1; i <= MAX_TAG; i++) {
            try {
                if (items.get(i - 1).length() > 0) {
                    long time = 0;
                    String note = null;
                    // Example: "1700|late" gives time 1700 and note "late", while "1700" gives
                    // time 1700 and no note. If the number fails to parse, time stays 0 and note
                    // stays null, yet the tag is still added as on.
                    try {
                        String line = items.get(i - 1);
                        int pos = line.indexOf('|');
                        if (pos > -1) {
                            time = Long.parseLong(line.substring(0, pos));
                            note = line.substring(pos + 1);
                        } else
                            time = Long.parseLong(line);
                    } catch (Exception ex) {
                    }

                    result.add(i, time).note = note;
                }
            } catch (Exception inner) {
            }
        }
    }

    @Override
    public TagValues getValues(RawTrafficDataFilename fileName) throws Exception {
        TagValues result = new TagValues();

        getValues(fileName, result);
        return result;
    }

    /**
     * Leaves result empty when there is no file; if loading throws, the file is deleted and
     * anything read so far stays in result.
     */
    private void getValues(RawTrafficDataFilename fileName, TagValues result) {
        File tagValueFile = pfi.getFileTagValueFile(fileName);

        try {
            if (tagValueFile.exists()) {
                loadTagValues(tagValueFile, result);
            }
        } catch (Exception ex) {
            tagValueFile.delete();
        }
    }

    @Override
    public void setValue(RawTrafficDataFilename fileName, int tagID, boolean onOrOff, String note) throws Exception {
        // Out-of-range IDs are ignored without error, which also keeps tv.ID - 1 inside tagTimes
        // for the tag set here.
        if (tagID < 1 || tagID > MAX_TAG)
            return;

        TagValues currentValues = getValues(fileName);

        // Turning a tag on stamps it with the current clock and replaces any earlier time and
        // note; turning it off drops it.
        if (onOrOff)
            currentValues.add(tagID, System.currentTimeMillis()).note = note;
        else
            currentValues.remove(tagID);

        File tagValueFile = pfi.getFileTagValueFile(fileName);

        tagValueFile.getParentFile().mkdir();

        String[] tagTimes = new String[MAX_TAG];

        for (TagValue tv : currentValues) {
            StringBuilder line = new StringBuilder(Long.toString(tv.time));

            if (tv.note != null) {
                // Line breaks and pipes become spaces, so the note stays on its tag's line and the
                // first pipe remains the time/note separator.
                String linenote = tv.note.replace('\n', ' ').replace('\r', ' ').replace('|', ' ').trim();
                line.append('|');
                line.append(linenote);
            }

            tagTimes[tv.ID - 1] = line.toString();
        }

        // Tags that are off still get an empty line, so line positions keep matching tag IDs.
        PrintWriter pw = new PrintWriter(tagValueFile);
        try {
            for (String s : tagTimes) {
                pw.println(s != null ? s : "");
            }
        } finally {
            pw.close();
        }
    }

    /**
     * Returns how many of the two files were deleted, from 0 to 2; files that were absent are not
     * counted.
     */
    @Override
    public int clear(RawTrafficDataFilename fileName, boolean fileLevel, boolean vehicleLevel) {
        int result = 0;
        if (fileLevel && pfi.getFileTagValueFile(fileName).delete())
            result++;

        if (vehicleLevel && pfi.getVehicleTagValueFile(fileName).delete())
            result++;

        return result;
    }

    @Override
    public boolean rename(RawTrafficDataFilename currentFile, RawTrafficDataFilename newFile) throws Exception {
        File currentValueFile = pfi.getFileTagValueFile(currentFile);
        File newValueFile = pfi.getFileTagValueFile(newFile);

        // Files already at the new name are deleted first, because File.renameTo can fail on some
        // platforms when the target exists; this deletion happens even when the current file has
        // nothing to move.
        newValueFile.delete();
        boolean renamedValues = currentValueFile.renameTo(newValueFile);

        File currentVehicleFile = pfi.getVehicleTagValueFile(currentFile);
        File newVehicleFile = pfi.getVehicleTagValueFile(newFile);

        newVehicleFile.delete();
        boolean renamedVehicles = currentVehicleFile.renameTo(newVehicleFile);

        return (renamedValues || renamedVehicles);
    }

    @Override
    public void clearAll() throws Exception {
        pfi.clearFileTagValueFiles();
        pfi.clearVehicleTagValueFiles();
    }

    public void clearAllTagFiles(int tagID) {

    }

    @Override
    public File getVehicleTagFile(RawTrafficDataFilename fileName) throws Exception {
        return pfi.getVehicleTagValueFile(fileName);
    }


    private final RawTrafficDataTimeframeNoteIO noteIO = new RawTrafficDataTimeframeNoteIO();

    /**
     * True only when tag 9 is on with a non-empty note; a failure while reading counts as no
     * timeframes.
     */
    @Override
    public boolean hasTimeframes(RawTrafficDataFilename fileName) {
        TagValue v = null;
        try {
            v = getValues(fileName).get(TIMEFRAME_TAG);
        } catch (Exception ex) {
        }

        if (v == null)
            return false;

        if (v.note == null)
            return false;

        return (v.note.length() > 0);
    }

    @Override
    public List<Timeframe> getTimeframes(RawTrafficDataFilename fileName) throws Exception {
        TagValue v = getValues(fileName).get(TIMEFRAME_TAG);

        return noteIO.decode(v);
    }

    @Override
    public void addTimeframe(RawTrafficDataFilename fileName, long from, long to) throws Exception {
        List<Timeframe> timeframes = getTimeframes(fileName);

        Timeframe tfNew = new Timeframe();
        tfNew.set(from, to);

        timeframes.add(tfNew);

        // Rewrites tag 9 with the re-encoded list, which also restamps the tag's time.
        setValue(fileName, TIMEFRAME_TAG, true, noteIO.encode(timeframes));
    }

    @Override
    public void removeTimeframe(RawTrafficDataFilename fileName, int ID) throws Exception {
        List<Timeframe> timeframes = getTimeframes(fileName);

        // remove(int) removes by position and ID is 1-based, so ID 1 drops the first timeframe; an
        // ID outside the list throws.
        timeframes.remove(ID - 1);

        setValue(fileName, TIMEFRAME_TAG, true, noteIO.encode(timeframes));
    }

    @Override
    public Function<RawTrafficDataFilename, List<Timeframe>> getTimeframeFunction() {
        return new GetFileTimeframes(this);
    }

    /**
     * Wraps getTimeframes as a Function for callers that cannot handle checked exceptions, and any
     * failure yields an empty list. Its private constructor means code outside this class obtains
     * one through getTimeframeFunction.
     */
    public static class GetFileTimeframes implements Function<RawTrafficDataFilename, List<Timeframe>> {
        private final PsProjectFileTags ps;

        private GetFileTimeframes(PsProjectFileTags ps) {
            this.ps = ps;
        }

        @Override
        public List<Timeframe> apply(RawTrafficDataFilename fileName) {
            try {
                return ps.getTimeframes(fileName);
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }
    }
}
