/*
 * Builds one MT Exec SIT site file from a batch of counter files, using only each file's header
 * and none of its body data. doExport picks a FormatEnum from the user parameters, names the file
 * after that format and the project, and passes the data to createFromProject. createFromProject
 * feeds each item into a ReceiveFileForMTExecSIT, which uses the chosen SITRecordFormatter to turn
 * station headers into COPIED_SITRecord entries and keeps them in memory. Nothing is written until
 * close, which runs in a finally block.
 */
package solvedex.gcfreader.extensions.metrocount;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SortBySequenceID;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Export to Metrocount SIT site file (used in MT Exec)
 */
public class MTExecSIT_MultiFileExport extends MultiFileExport {

    /** Class name of the external site file writer, loaded by reflection */
    private static final String SiteFileWriterClassName = "com.wellalin.traffic.codecs.metrocount.SiteFileWriter";

    public MTExecSIT_MultiFileExport() {
        super();
        // Clears the inherited needsBodyData flag, because this export reads only each item's
        // header (see getMainData).
        needsBodyData = false;
    }

    @Override public String getId() {
        return "mcsetup";
    }


    @Override public String  getDescription() {
        return "MT Exec";
    }

    @Override public String getOrigin() {
        return WKExportOriginEnum.Metrocount.getTitle();
    }

    @Override public String getExt() {
        return "SIT";
    }


    @Override public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.header;
    }

    /**
     * SortBySequenceID is the default order, and SIT rows are written in the order the items
     * arrive in receive.
     */
    @Override public Comparator<RawTrafficDataHeader> getDefaultSortOrder() {
        return new SortBySequenceID();
    }

    /**
     * Offers one parameter, "f" (Format), limited to the FormatEnum names and defaulting to V4;
     * doExport reads it back by the same key.
     */
    @Override public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result= new ArrayList<>();
            FileExportContextUserParam.FileExportParam param= new FileExportContextUserParam.FileExportParam("f", String.class, "Format", FormatEnum.V4);
            param.setRangeAsEnum(FormatEnum.values());
        result.add(param);
        return result;
    }

    /**
     * Format resolution: a named "f" value wins and is upper-cased first; otherwise a bare user
     * value is passed to valueOf as is, so its case must match exactly; otherwise V4 is used. An
     * unknown name makes valueOf throw IllegalArgumentException out of this method before any file
     * is created.
     */
    @Override
    protected File doExport(FileExportContext inContext, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback inCallback) throws Exception {
        FormatEnum    formatID= FormatEnum.V4;
        String formatName= inContext.getUserParam().getNamedValue("f");
        if (formatName != null) {
            formatID= FormatEnum.valueOf(formatName.toUpperCase());
        }else if (inContext.getUserParam().hasValue())
            formatID= FormatEnum.valueOf( inContext.getUserParam().toString() );
        // For example, format COGG with project ID 42 gives the file name "COGG_42.SIT".
        StringBuilder fileName= new StringBuilder();
        if (formatID != null) {
            fileName.append(formatID.name());
            fileName.append('_');
        }
        fileName.append(inContext.getProjectID());
        fileName.append('.');
        fileName.append(getExt());
        File result= newFile(toDir, fileName.toString() );
        createFromProject(inContext.getProjectID(), formatID, data, result, inCallback);
        return result;
    }

    /**
     * Because close sits in the finally block, records collected so far are still written even if
     * iterating data throws.
     */
    private void createFromProject(long inProjectID, FormatEnum formatID,
            Iterable<MultiFileExportData> data, File result, MultiFileExportCallback inCallback) throws Exception {
        ReceiveFileForMTExecSIT    o= new ReceiveFileForMTExecSIT(inProjectID, formatID, result, inCallback);
        try{
            for(MultiFileExportData m: data)
                o.receive(m);
        }finally{
            o.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void createFromTrafficServerWriter(Iterable<MultiFileExportData> data, File result) throws Exception{
        Function<List<RawTrafficDataHeader>, List<String>> siteWriter;
        siteWriter= (Function<List<RawTrafficDataHeader>, List<String>>) Class.forName(SiteFileWriterClassName).newInstance();
        ArrayList<RawTrafficDataHeader> headers= new ArrayList<>();
        for(MultiFileExportData m: data)
            headers.add( m.header() );
        List<String> lines= siteWriter.apply(headers);
        CopyUtils.storeStrings(lines, result);
    }

    /**
     * Each constant builds its own SITRecordFormatter. V4 constructs one directly; COGG loads its
     * class by name, so if that class is absent, create throws and the export fails in the
     * ReceiveFileForMTExecSIT constructor.
     */
    enum FormatEnum{
        /** Default SIT formatting */
        V4{
            @Override public SITRecordFormatter  create() throws Exception {
                return new COPIED_DEFAULTV4_SITFormatter();
            }
        },
        COGG{
            @Override public SITRecordFormatter   create() throws Exception {
                return  (SITRecordFormatter) Class.forName("solvedex.gcfreader.extensions.cogg.COGG_SITFormatter").newInstance();
            }
        },
        ;
        public abstract SITRecordFormatter create() throws Exception;
    }

    /**
     * Store into a file in MTExec SIT format.
     *
     * @see COPIED_SITRecord
     */
    static class ReceiveFileForMTExecSIT implements Closeable {
        /** List of {@link COPIED_SITRecord} received so far */
        private final ArrayList<COPIED_SITRecord>    SIT= new ArrayList<COPIED_SITRecord>();
        /** SIT file */
        protected final File f;
        /**
         * Kept as a decimal string because the formatter methods take string IDs.
         */
        private String projectID;
        /**
         * Created once per file and shared by every conversion and by close, which takes the
         * header and the row text from it.
         */
        private final SITRecordFormatter    format;
        private final MultiFileExportCallback    callback;

        /**
         * A null formatID falls back to V4. An exception from create ends the export before the
         * output file is opened.
         */
        public ReceiveFileForMTExecSIT(long inProjectID, FormatEnum formatID, File f, MultiFileExportCallback inCallback) throws Exception{
            projectID= Long.toString(inProjectID);
            this.f= f;
            if (formatID == null) formatID= FormatEnum.V4;
            format= formatID.create();
            callback= inCallback;
        }

        /**
         * Whether more than one counter is used at the station
         */
        private boolean usesMultipleCounters(RawTrafficDataStation S){
            // More than one counter at the station switches receive to one record per channel
            // instead of one per station.
            return (NumberOfCountersAtStation.get(S)) > 1;
        }

        /**
         * errorCode is the nonzero result of a formatter conversion. It is reported against the
         * counter file name as an Exception with the message "Error <code>", that record is
         * dropped, and processing continues.
         */
        private void error(RawTrafficDataFilename fileName, int errorCode){
            callback.error(fileName.toString(), new Exception("Error " + errorCode));
        }

        /**
         * Receive a new raw data record (aka. a counter file) and store as a {@link COPIED_SITRecord} record
         *
         * @param mfe a new raw data record (aka. a counter file)
         */
        public boolean receive(MultiFileExportData mfe){
            // A single-counter station yields one record from convertStation; otherwise
            // convertLocation runs once per channel. A record is kept only when the formatter
            // returns 0. Any exception ends this item's processing without calling the callback,
            // and the method returns true in every case.
            try{
                if (usesMultipleCounters(mfe.header().S) == false) {
                    COPIED_SITRecord      rec= new COPIED_SITRecord();
                    int addError= format.convertStation(projectID, mfe.getStationID(), mfe.header().S, rec);
                    if (addError == 0)
                        SIT.add(rec);
                    else error(mfe.fileName, addError);
                }else{
                    // one record per channel
                    for (ChannelData lp : mfe.header().S.getAllChannels()) {
                        // A fresh record is made for each channel. Records from earlier channels
                        // stay in SIT even if a later channel throws.
                        COPIED_SITRecord      rec= new COPIED_SITRecord();
                        int addError= format.convertLocation(projectID, mfe.getStationID(), mfe.header().S, lp, rec);
                        if (addError == 0)
                            SIT.add(rec);
                        else error(mfe.fileName, addError);
                    }//next chan
                }
            }catch(Exception ignore){}
            return true;
        }

        /**
         * Finish writing the file
         */
        @Override public void close() throws IOException{
            // PrintWriter(File) creates or truncates the file. The header line comes first, then
            // one line per buffered record in arrival order, so with no records the file holds
            // only the header.
            PrintWriter pw= new PrintWriter(f);
            try{
                String header= format.getHeader();
                pw.println(header);
                for(COPIED_SITRecord record: SIT)
                    pw.println( format.toString(record) );
                pw.flush();
            }finally{
                pw.close();
            }
        }
    }

}
