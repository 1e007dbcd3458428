/*
 * Works out the time spans covered by the raw traffic count files of a project. writeTimespans
 * exports per-channel spans to a table file through FileTimespanTablePlugin, while
 * getAllFileTimespans returns one Timeframe per file name. In both cases the project pushes each
 * file into a receiver, which feeds a GCFileOperationsManager.ChannelSelectionResult. The adapters
 * at the end expose that result to the plugin's ExternalChannelSelection interfaces. A file that
 * throws while being read is skipped, so one bad file does not stop the pass.
 */
package solvedex.gcfreader;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.formats.reports.plugin.standard.FileTimespanTablePlugin;
import solvedex.project.PsProjectCountData;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimpleTimespanWriter {
    private FileTimespanTablePlugin plugin = new FileTimespanTablePlugin();
    
    /**
     * Returns the plugin's live options, so changes apply to the next writeTimespans export.
     */
    public FileTimespanTablePlugin.FileTimespanTablePluginOptions getOptions() {
        return plugin.options;
    }
    
    
    public void writeTimespans(File result, PsProjectCountData ps) throws Exception {
        ReceiveAllChannelTimespanData receiver = new ReceiveAllChannelTimespanData();
        ps.iterateRawCountAllData(receiver, true, null);
        // The receiver's accumulated adapter is handed over as the plugin's
        // ExternalChannelSelectionResult.
        plugin.export(result, true, receiver.timeSpan);
    }
    
    public Map<String,Timeframe> getAllFileTimespans(PsProjectCountData ps, boolean updateWithHeaderOrBody) throws Exception {
        ReceiveAllFileTimespanData receiver = new ReceiveAllFileTimespanData(updateWithHeaderOrBody);
        // When true, only metadata is iterated and the receiver reads headers alone; otherwise
        // full data, including bodies, is passed.
        if (updateWithHeaderOrBody) {
            ps.iterateRawCountMetaData(receiver);
        } else {
            ps.iterateRawCountAllData(receiver, true, null);
        }
        return receiver.toSpans();
    }
    
    
    /**
     * Builds one Timeframe per file and keys it by file name, so a repeated name keeps only the
     * last span.
     */
    static class ReceiveAllFileTimespanData implements RawTrafficDataHeaderReceiver {
        private final HashMap<String,Timeframe> result = new HashMap<String, Timeframe>();
        public final boolean updateWithHeaderOrBody;
        private ReceiveAllFileTimespanData(boolean updateWithHeaderOrBody) {
            this.updateWithHeaderOrBody = updateWithHeaderOrBody;
        }
        
        public Map<String,Timeframe> toSpans() {
            return result;
        }

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            try {
                // Timeless files with a recognised well-known ID carry no span of their own and
                // are passed over.
                if (file.fileName.isTimeless() && WKTimelessFileID.isRecognized(file.fileName.fileID)) {
                    return ReceiveResponse.normal;
                }
                // Files whose station SR is not completely set are skipped before any span is
                // computed.
                if (!file.data.header.S.SR.isCompletelySet()) {
                    return ReceiveResponse.normal;
                }
                // A fresh selection for each file keeps each Timeframe limited to that file's
                // channels.
                GCFileOperationsManager.ChannelSelectionResult selection = new GCFileOperationsManager.ChannelSelectionResult();
                if (updateWithHeaderOrBody) {
                    selection.updateHeaderOnly(file.fileName.toString(), file.data.header);
                } else {
                    selection.updateHeaderOrBody(file.fileName.toString(), file.data);
                }
                Timeframe tf = selection.createMinMax();
                tf.label = file.fileName.toString();
                // Incomplete spans are dropped rather than stored.
                if (tf.isCompletelySet()) {
                    result.put(tf.label,tf);
                }
            } catch (Exception e) {
            }
            return ReceiveResponse.normal;
        }
        
    }
    

    
    /**
     * Unlike the per-file receiver, this one shares a single adapter across every file, so it
     * gathers all channels of the project.
     */
    static class ReceiveAllChannelTimespanData implements RawTrafficDataHeaderReceiver {
        private ChannelSelectionResultAdapter timeSpan = new ChannelSelectionResultAdapter();
        
        private ReceiveAllChannelTimespanData() {
            
        }

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            try {
                timeSpan.updateHeaderOrBody(file.fileName.toString(), file.data);
            } catch (Exception e) {
            }
            return ReceiveResponse.normal;
        }
        
    }
    
    static class ChannelSelectionResultAdapter extends GCFileOperationsManager.ChannelSelectionResult implements FileTimespanTablePlugin.ExternalChannelSelectionResult{
        public Iterable<FileTimespanTablePlugin.ExternalChannelSelection> getChannels() {
            ArrayList<FileTimespanTablePlugin.ExternalChannelSelection> result = new ArrayList<FileTimespanTablePlugin.ExternalChannelSelection>();
            // Each call wraps the inherited list in a new list of adapters, so later changes to
            // that list are not reflected in a list already returned.
            for (GCFileOperationsManager.ChannelSelection c:super.list) {
                result.add(new ChannelSelectionAdapter(c));
            }
            return result;
        }
    }
    
    /**
     * Delegates each plugin query to the wrapped ChannelSelection, reading its source channel,
     * time and file name fields.
     */
    static class ChannelSelectionAdapter implements FileTimespanTablePlugin.ExternalChannelSelection {
        private final GCFileOperationsManager.ChannelSelection src;
        private ChannelSelectionAdapter(GCFileOperationsManager.ChannelSelection src) {
            this.src = src;
        }

        public String getStationID() {
            return src.getStationID();
        }

        public ChannelData getSourceChannel() {
            return src.sourceChannel;
        }

        public long sourceTimeFrom() {
            return src.sourceTime.getStartTime();
        }

        public long sourceTimeTo() {
            return src.sourceTime.getEndTime();
        }

        public long[] getStartEndDay() {
            return src.getStartEndDay();
        }

        public long[] getStartEndHour() {
            return src.getStartEndHour();
        }

        public String sourceFileName() {
            return src.sourceFileName;
        }

        public String getDurationString() {
            return src.getDuration();
        }
    }
}
