/*
 * Writes each batch of monitoring events for one sensor and day to a raw traffic text file under a
 * root directory, optionally inside a subdirectory named for the day. receive hands the batch to
 * receiveMessages and then returns true, and error ignores its argument and returns true. The only
 * state kept across calls is a running total of messages written, which getNumberOfMessages reads
 * back.
 */
package solvedex.gcod.io;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcod.ODMessageFileReceiver;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.List;

public class ODMessageFileWriter implements ODMessageFileReceiver {

    private File dir;
    private final boolean useDailySubDirs;
    /**
     * Running total of messages, increased only when a batch is actually written; skipped batches
     * add nothing.
     */
    private long numWritten = 0;

    public ODMessageFileWriter(File root, boolean useDailySubDirs) {
        dir = root;
        this.useDailySubDirs = useDailySubDirs;
    }

    @Override
    public boolean receive(long sensorID, long date, List<MonitoringEventRec> messages) throws Exception {
        receiveMessages(sensorID, date, messages);
        return true;
    }

    @Override
    public boolean error(Object data) throws InterruptedException {
        return true;
    }

    public File receiveMessages(long sensorID, long date, List<MonitoringEventRec> messages) throws Exception {
        // An empty batch or a sensor ID of zero produces no file and returns null, so callers that
        // use the returned File must check for null.
        if (messages.size() == 0) {
            return null;
        }
        if (sensorID == 0) {
            return null;
        }
        RawTrafficDataFilename fn = new RawTrafficDataFilename();
        fn.setStationID(sensorID);
        // The filename carries the date trimmed by RawFmtUtils.trimDay, so two calls for the same
        // sensor on the same day build the same name.
        fn.setStartDate(RawFmtUtils.trimDay(date));

        RawTrafficData rtd = new RawTrafficData();
        for (MonitoringEventRec e : messages) {
            rtd.addMonitoringEvent(e);
        }
        File result = null;
        if (useDailySubDirs) {
            File dailyDir = new File(dir, RawFmtUtils.ISO8601_DATEONLY_format(date));
            // Creates the day directory and any missing parents before the file inside it is
            // written.
            dailyDir.mkdirs();
            result = new File(dailyDir, fn.toString());
        } else {
            result = new File(dir, fn.toString());
        }
        RawTrafficDataFileTXTEncoder.writeData(result, rtd);
        numWritten += messages.size();
        return result;
    }

    public long getNumberOfMessages() {
        return numWritten;
    }
}
