/*
 * Exports the file-error (FE) header field for many files, in one of three layouts picked by the
 * user parameter "f". The "none" layout writes one tab-separated, quoted row per file. The "scats"
 * and "scatskml" layouts first build a DailySensorConditionCountsByRegion structure (region, then
 * numeric site, then day) from the FE text. "scats" then flattens it into comma-separated rows per
 * day with an optional summary. "scatskml" writes it as KML placemarks per site. Only headers are
 * read, and progress is reported through the callback as files are processed.
 */
package solvedex.gcfreader.exports.multi;

import com.google.kml.Placemark;
import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.extensions.scats.DailySensorConditionCounts;
import solvedex.gcfreader.extensions.scats.DailySensorConditionCountsByRegion;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public class ExportErrorFilesCSV extends MultiFileExport {

	public  ExportErrorFilesCSV() {
	    //since we are just looking at the header, we do not need to an expensive read op
	    this.needsBodyData = false;
	}
	
	//export format helpers
	interface ExportErrorFilesFormat { }
	 /**
	  * Values of the "f" parameter. doExport maps each name to one format class through valueOf.
	  */
	 static enum ExportErrorFilesFormatEnum {
	    none, scats, scatskml
	}
	
	@Override
	public String getId() {
		return "csv_fe";
	}

	@Override
	public String getDescription() {
		return "File Error Messages (FE)";
	}
	
	
	/**
	 * Adds three options to the base ones: the format choice, whether files without errors are
	 * listed (default false), and whether a summary is added (default true).
	 */
	@Override public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result = super.getParamsOptions();

        FileExportContextUserParam.FileExportParam f = new FileExportContextUserParam.FileExportParam("f", String.class, "Format", ExportErrorFilesFormatEnum.none );
        f.setRangeAsEnum(ExportErrorFilesFormatEnum.values());
        result.add(f);
        
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("includenulls", "Include files with no errors in output", null, null, Boolean.FALSE));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("summary", "Include a summary in the output if the output supports it", null, null, Boolean.TRUE));
        return result;
    }


    @Override public String getOrigin() { return null; }
	@Override public String getExt() { return WKFileExportFormatEnum.csv.name(); }
	/**
	 * Orders files by the SR start field, then by station-label group name, then by SI.
	 */
	@Override public Comparator<RawTrafficDataHeader> getDefaultSortOrder() { 
	    final Comparator<RawTrafficDataHeader> SL_groupname = HeaderFieldFactory.createField("SL", "groupname", null);
	    final Comparator<RawTrafficDataHeader> SI = HeaderFieldFactory.createField("SI", null);
	    final Comparator<RawTrafficDataHeader> SR_start = HeaderFieldFactory.createField("SR", "start", null);
	    return SR_start.thenComparing(SL_groupname).thenComparing(SI);
	}
     
	
	
	@Override
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.header; }
	
	
	/**
	 * valueOf throws IllegalArgumentException if "f" holds a name not in
	 * ExportErrorFilesFormatEnum. The CSV layouts collect all lines in memory before storing them.
	 * The KML file is named from the current time in milliseconds. After the file is written, the
	 * final "Done" callback resets progress to 0.0.
	 */
	@Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, 
            File toDir, MultiFileExportCallback callback) throws Exception {

	    ExportErrorFilesFormatEnum f = ExportErrorFilesFormatEnum.valueOf(
	            context.getUserParam().getNamedValue("f", ExportErrorFilesFormatEnum.none.name()));
	    final Boolean includeNulls = context.getUserParam().getSwitch("includenulls", Boolean.FALSE);
        final Boolean includeSummary = context.getUserParam().getSwitch("summary", Boolean.TRUE);
        
        File result = null;
	    
	    switch (f) {
	        case none  : {
	            ExportErrorFilesFormat_NoneCSV format = new ExportErrorFilesFormat_NoneCSV();
	            List<String> lines = new ArrayList<>();
	            format.toLines(data, includeNulls, includeSummary, context.size(), callback, lines);
	            result = super.newFile(toDir);
	            CopyUtils.storeStrings(lines, result);
	            break;
	        }
	        case scats : {
	            ExportErrorFilesFormat_SCATSCSV format = new ExportErrorFilesFormat_SCATSCSV();
                List<String> lines = new ArrayList<>();
                format.toLines(data, includeNulls, includeSummary, context.size(), callback, lines);
                result = super.newFile(toDir);
                CopyUtils.storeStrings(lines, result);
	            break;
	        }
	        case scatskml : {
	            final ExportErrorFilesFormat_SCATSKML format = new ExportErrorFilesFormat_SCATSKML();
                result  = super.newFile(toDir, Long.toString(System.currentTimeMillis()) + ".kml");
                format.exec(data, includeNulls, context.size(), callback, result);
	            break;
	        }
	    }
	    
	    callback.update("Done", 0.0);
		return result;
	}
	
	
	
	//Export Formats
	static class ExportErrorFilesFormat_NoneCSV implements ExportErrorFilesFormat, Function<RawTrafficDataPlusFilename, String> {
        public String getHeader() {
            return "StationID\tFilename\tError";
        }
        
        /**
         * Builds StationID, Filename and an Error column, each quoted and separated by tabs. When
         * FE nullifies to null, the row ends with an empty third column after the tab.
         */
        @Override public String apply(RawTrafficDataPlusFilename e) {
            final String error = Nullifier.nullify(e.header().F.FE);
            StringBuilder result = new StringBuilder();
            result.append('\"');
            result.append(e.getStationID());
            result.append('\"');
            result.append('\t');
            result.append('\"');
            result.append(e.fileName.toString());
            result.append('\"');
            result.append('\t');
            
            if (error != null) {
                result.append('\"');
                result.append(error);
                result.append('\"');
            }
            
            return result.toString();
        }
        
        /**
         * Writes the header line first. Rows for files without an error are kept only when
         * includeIfNoError is set. Progress is completed divided by totalFiles, so with 12 files
         * the third update reports 0.25.
         */
        public void toLines(Iterable<? extends RawTrafficDataPlusFilename> data, boolean includeIfNoError, boolean includeSummary, int totalFiles, 
                MultiFileExportCallback callback, List<String> result) {
            result.add(getHeader());
            int completed = 0;
            for (RawTrafficDataPlusFilename e: data) {
                final String error = apply(e);
                if (Nullifier.nullify(e.header().F.FE) != null || includeIfNoError) result.add(error);
                completed++;
                callback.update(e.fileName.toString(), (double)completed / totalFiles);
            }
        }
    }
	
	

	/**
	 * Shared by the SCATS CSV and KML layouts: it turns each file's header into entries in the
	 * region, site and day tree.
	 */
	static class ExportErrorFilesFormat_SCATS  {
	    /**
	     * The region key is the station label's group name. The site key is the file name's
	     * station ID parsed as an int, so a non-numeric ID throws NumberFormatException. The first
	     * set coordinate and first non-null description found for a site are kept, and later files
	     * never overwrite them. A timeless file registers its site but adds no day and returns
	     * false. Otherwise the return value comes from setSensorsFromFE.
	     */
	    protected boolean setFromFE(RawTrafficDataPlusFilename e, DailySensorConditionCountsByRegion counts) {
	        final String REGION = e.data.header.S.SL.getStationLabel(StationLabelElementField.groupname);
	        final String description = e.data.header.S.SL.getStationLabel(StationLabelElementField.description);
	        DailySensorConditionCountsByRegion.DailySensorConditionCountsForRegion c = counts.getOrCreate(REGION);
	        DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite s = c.getOrCreate(Integer.parseInt(e.fileName.getStationID()));
	        if (e.header().S.getCoordinate().isSet() && !s.getCoordinate().isSet()) s.getCoordinate().setFrom(e.header().S.getCoordinate());
	        if (description != null && s.description == null) s.description = description;
	        if (!e.fileName.isTimeless()) {
	            // The day's date is rebuilt from yyyyMMdd: characters 0–4 are the year, 4–6 the
	            // month (made zero-based by subtracting 1) and 6–8 the day, at hour 0.
	            DailySensorConditionCounts target =  s.newDay(e.fileName.getDatePart());
	            //create date
	            target.date = RawFmtUtils.newGregorianCalendar(Integer.parseInt(target.yyyyMMdd.substring(0, 4)), 
	                    Integer.parseInt(target.yyyyMMdd.substring(4, 6)) - 1, Integer.parseInt(target.yyyyMMdd.substring(6, 8)), 0).getTimeInMillis(); 
	            //parse sensor errors
	            return target.setSensorsFromFE(e.data.header.F.FE);
	        }
	        return false;
	    }
	    
	    /**
	     * Feeds every file into one shared structure, so several files for the same region, site
	     * and day all land in that tree, reporting progress after each file.
	     */
	    protected DailySensorConditionCountsByRegion createStructure(Iterable<? extends RawTrafficDataPlusFilename> data,  int totalFiles, 
	            MultiFileExportCallback callback) {
	        int completed = 0;
	        DailySensorConditionCountsByRegion result = new DailySensorConditionCountsByRegion();	        
            for (RawTrafficDataPlusFilename e: data) {
                setFromFE(e, result);
                completed++;
                callback.update(e.fileName.toString(), (double)completed / totalFiles);
            }
            return result;
	    }
	}
	
	static class ExportErrorFilesFormat_SCATSCSV extends ExportErrorFilesFormat_SCATS implements ExportErrorFilesFormat,
	        Function<RawTrafficDataPlusFilename, String> {
	    /**
	     * Walks region, site, then day, and writes a day only if it has at least one sensor
	     * failure, unless includeIfNoError is set.
	     */
	    protected void printToCSVLines(DailySensorConditionCountsByRegion allcounts, boolean includeIfNoError, List<String> result) {
	        result.add(getHeader());
            for (DailySensorConditionCountsByRegion.DailySensorConditionCountsForRegion region: allcounts) {
                for (DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite site: region) {
                    for (DailySensorConditionCounts day: site) {
                        if (day.getConditionFailures() > 0 || includeIfNoError) result.add(this.toString(day));
                    }
                }
            }
	    }
	        
	    /**
	     * The structure is built first, then printed. When includeSummary is set, a null entry is
	     * added followed by four totals: regions, sites, daily detector failures and sites with
	     * failures.
	     */
	    public void toLines(Iterable<? extends RawTrafficDataPlusFilename> data, boolean includeIfNoError, 
	            boolean includeSummary, int totalFiles, MultiFileExportCallback callback, List<String> result) {
	        
	        final DailySensorConditionCountsByRegion allcounts = createStructure(data, totalFiles, callback);
	        printToCSVLines(allcounts, includeIfNoError, result);
	        
	        if (includeSummary) {
	            result.add(null);
	            result.add("REGIONS," + allcounts.numberOfRegions());
	            result.add("SITES," + allcounts.numberOfSites());
	            result.add("TOTAL_FAILURES," + allcounts.numberOfDailyDetectorFailures());
	            result.add("SITES_WITH_FAILURES," + allcounts.numberOfSitesWithFailures());
	        }
	    }

        /**
         * Builds a single-file structure. When setFromFE returns true, it formats the first day of
         * the first region, which is the only day in that structure.
         */
        @Override
        public String apply(RawTrafficDataPlusFilename e) {
            final DailySensorConditionCountsByRegion counts = new DailySensorConditionCountsByRegion();
            boolean didSet = setFromFE(e, counts);
            return didSet ? toString((DailySensorConditionCounts) counts.getFirst().iterator().next()) : null;
        }

        /**
         * Takes the sensor count from a blank DailySensorConditionCounts, so the header has one
         * numbered column per sensor, starting at 1, after the fixed columns.
         */
        public String getHeader() {
            final DailySensorConditionCounts c = new DailySensorConditionCounts(null);
            StringBuilder result = new StringBuilder("REGION,SITEID,LAT,LNG,DATE,SENSOR_FAILURES");
            for (int i=0; i<c.numberOfSensors(); i++) { result.append(','); result.append(i+1); }
            return result.toString();
        }
        
        /**
         * The field order matches getHeader. Each sensor column holds "1" when sensorCondition is
         * true and is left empty otherwise.
         */
        private String toString(DailySensorConditionCounts c) {
            StringBuilder result = new StringBuilder(Nullifier.notNull(c.REGION()).toString());
            result.append(',');
            result.append(c.SITEID());
            result.append(',');
            result.append(c.getCoordinate().getLatitude());
            result.append(',');
            result.append(c.getCoordinate().getLongitude());
            result.append(',');
            result.append(c.yyyyMMdd);
            result.append(',');
            result.append( c.getConditionFailures());
                
            for (int i=0; i<c.numberOfSensors(); i++) {
                result.append(','); 
                result.append(c.sensorCondition[i] ? "1" : ""); 
            }
            return result.toString();
        }
	}
        
        
	
    static class ExportErrorFilesFormat_SCATSKML extends ExportErrorFilesFormat_SCATS implements ExportErrorFilesFormat {
        
        /**
         * Writes one placemark per site that has failures, or every site when includeIfNoError is
         * set. Only sites with failures get the red "error" icon style. Each placemark's extended
         * data holds the region, the site's total failure count, and one failure count per day
         * keyed by its yyyyMMdd string.
         */
        public void exec(Iterable<? extends RawTrafficDataPlusFilename> data, boolean includeIfNoError,  int totalFiles, 
                MultiFileExportCallback callback, File kmlFile) throws Exception {
            
            DailySensorConditionCountsByRegion allcounts = createStructure(data, totalFiles, callback);
            KMLWriterHelper k = KMLWriterHelper.creatDoc("SCATS");
            k.addIconStyle("error", "red");
            
            for (DailySensorConditionCountsByRegion.DailySensorConditionCountsForRegion region: allcounts) {
                for (DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite site: region) {
                    if (site.getConditionFailures() > 0 || includeIfNoError) {
                        final String styleUrl = (site.getConditionFailures() > 0) ? "error" : null;
                        final Placemark pm = k.addPointFeature(Integer.toString(site.SITEID()), Integer.toString(site.SITEID()),
                                site.description, site.getCoordinate().getLatitude(), site.getCoordinate().getLongitude(), styleUrl);
                        pm.extendedData.addDataItem("Region", site.REGION());
                        pm.extendedData.addDataItem("Failures", Integer.toString(site.getConditionFailures() ));
                        for (DailySensorConditionCounts day: site) {
                            pm.extendedData.addDataItem(day.yyyyMMdd, Integer.toString(day.getConditionFailures() ));
                        }
                    }
                }
            }
            
            k.print(kmlFile);
        }
        

    
    }

    
	
	
	
	
}
