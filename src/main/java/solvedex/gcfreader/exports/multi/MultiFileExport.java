/*
 * Base class for exports that turn many traffic data files into one output file, here always a
 * ZIP. Callers go through the final export or exportAsync methods, which store the metric/USC flag
 * before delegating to the subclass hook, so subclasses read units through useMetricUnits during
 * the hook. Shared helpers build the output path from the export's ID and extension and zip a list
 * of files. Two nested holders carry the per-file input: one with data already loaded, and one
 * that loads on demand.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.TimeframeFilter;
import solvedex.domod.ZipOperator;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.OutputFileInUseException;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.project.PsProjectCountData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public abstract class MultiFileExport implements FileExportInfo {

    protected File newFile(File toDir, String fileName) throws OutputFileInUseException {
        return SingleFileExport.newFile(toDir, fileName);
    }

    @Override
    public final boolean isSingleOrMulti() {
        return false;
    }

    public String getDefaultTemplateFilename() {
        return null;
    }

    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return new ArrayList<FileExportContextUserParam.FileExportParam>();
    }

    protected File newFile(File toDir) throws OutputFileInUseException {
        // For example, ID zip_microstats with extension zip gives zip_microstats.zip.
        String fileName = getId() + "." + getExt();
        return SingleFileExport.newFile(toDir, fileName);
    }

    /**
     * Loaded file data plus an optional per-file timeframe lookup and an optional replacement
     * header.
     */
    public static class MultiFileExportData extends RawTrafficDataPlusFilename {

        private final Function<RawTrafficDataFilename, List<Timeframe>> psTf;

        public MultiFileExportData(RawTrafficDataPlusFilename d, Function<RawTrafficDataFilename, List<Timeframe>> psTf) {
            // Shares the wrapped object's data and file name; the size is copied separately
            // because the super constructor does not take it.
            super(d.data, d.fileName);
            this.psTf = psTf;
            this.fileSize = d.fileSize;
        }

        /**
         * Returns null when there is no lookup or the lookup yields an empty list, meaning no
         * filtering. Otherwise it returns a filter covering every period returned.
         */
        public TimeframeFilter getTimeframeFilter() {
            TimeframeFilter result = null;
            if (psTf != null) {
                List<Timeframe> timeFrames = psTf.apply(fileName);
                if (timeFrames.size() > 0) {//non empty means filter
                    result = new TimeframeFilter();
                    result.addPeriods(timeFrames);
                }
            }
            return result;
        }

        /**
         * When set, header() returns this instead of the header from the loaded data.
         */
        public RawTrafficDataHeader imputedHeader;

        @Override
        public RawTrafficDataHeader header() {
            return imputedHeader != null ? imputedHeader : super.header();
        }
    }

    /**
     * Keeps only a file name, its size and the project data, so the file is read when load is
     * called rather than up front.
     */
    public static class MultiFileExportAsyncData {
        public final RawTrafficDataFilename fileName;

        private PsProjectCountData counts;
        
        public final long fileSize;

        MultiFileExportAsyncData(RawTrafficDataFilename fileName, long fileSize, PsProjectCountData counts) {
            this.counts = counts;
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        public void load(RawTrafficDataFileDecoderCallback c) throws Exception {
            counts.loadRawCountData(this.fileName, c);
        }

        
    }

    public boolean getNeedsBodyData() {
        return needsBodyData;
    }

    /**
     * Defaults to true; subclasses may set it to false.
     */
    protected boolean needsBodyData = true;
    protected boolean useMetricOrUSC;

    protected abstract File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, 
            MultiFileExportCallback callback2) throws Exception;

    public final File export(FileExportContext context, boolean useMetricOrUSC, Iterable<MultiFileExportData> data, File toDir, 
            MultiFileExportCallback callback2) throws Exception {
        // Must be stored before doExport runs, because doExport reads it through useMetricUnits.
        this.useMetricOrUSC = useMetricOrUSC;
        return doExport(context, data, toDir, callback2);
    }

    public void zip(List<File> inputs, File outputZip, boolean deleteAfterComplete) throws Exception {
        ZipOperator zipp = new ZipOperator(deleteAfterComplete);
        zipp.execute(inputs, outputZip);
    }

    public Comparator<RawTrafficDataHeader> getDefaultSortOrder() {
        return null;
    }

    protected boolean useMetricUnits() {
        return useMetricOrUSC;
    }

    @Override
    public final String toString() {
        // An export described as X shows as "X (ZIP)".
        return getDescription() + " (" + getExt().toUpperCase() + ")";
    }

    public boolean isSyncOrAsync() {
        return true;
    }

    protected File doExportAsync(FileExportContext context, Iterable<MultiFileExportAsyncData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        //implemented for async use cases
        return null;
    }

    public final File exportAsync(FileExportContext context, boolean useMetricOrUSC, Iterable<MultiFileExportAsyncData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        this.useMetricOrUSC = useMetricOrUSC;
        return doExportAsync(context, data, toDir, callback);
    }

    
}
