package solvedex.gcconvert;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class ConvertInstructions {

    /** full path of the file to convert, could be a zip or raw text file*/
    public File inputTrafficData;

    /** if this is set, it can be used to select from many converters in the directory,
     * otherwise a default converter is used*/
    public String formatKey = null;
    /** OPTIONAL DIRECTIVE
     * determines if the whole file or just the header is converted 
     * default:true (whole file)
     * */
    public boolean convertBodyOrHeaderOnly = true;

    /**
     * True only when the decode scope was set to header.
     */
    public boolean convertHeaderOnly() {
        return !this.convertBodyOrHeaderOnly;
    }
    /** OPTIONAL DIRECTIVE
     * year to include in output 
     * 0 for any
     * default:0
     * */
    public int filterYear = 0;

    /**
     * Years of 0 or below mean no filter, and the month is then ignored.
     */
    public boolean hasYearFilter() {
        return this.filterYear > 0;
    }

    /** OPTIONAL DIRECTIVE
     * month to include in output, -1 for any
     * default:-1
     * */
    public int filterMonthJanEq0 = -1;

    /** full path to the directory where the converted file should be placed*/
    public File outputDir;

    /** records the converted files that were produced */
    public void addOutputGCFs(Iterable<File> gcfs) {
        for (File f : gcfs) {
            this.createdOutputs.add(f);
        }
    }
    public Iterable<File> getOutputGCFs() {
        return this.createdOutputs;
    }
    /**
     * Accumulates across calls and is never cleared.
     */
    private final ArrayList<File> createdOutputs = new ArrayList<>();
    /** other options as name/values */
    private final List<String[]> options = new ArrayList<>();
    public Iterable<String[]> options() {
        return this.options;
    }
    
    public void putOptions(Properties props) {
        if (props == null) {
            return;
        }
        for (Object key : props.keySet()) {
            putOption(key.toString(), props.getProperty(key.toString()));
        }
    }
    /**
     * Empty names and null values are dropped, so unmatched option pairs in a file vanish.
     */
    public void putOption(String optionname, String optionvalue) {
        if (optionname == null || optionname.length() == 0) {
            return;
        }
        if (optionvalue == null) {
            return;
        }
        this.options.add(new String[]{optionname, optionvalue});
    }
    /**
     * Duplicate names keep their insertion order and the first match wins.
     */
    public String getOption(String optionname) {
        for (String[] opts : this.options) {
            if (opts[0].equals(optionname)) {
                return opts[1];
            }
        }
        return null;
    }

    public static ConvertInstructions load(File instFile) throws IOException {
        Properties props = CopyUtils.loadProperties(instFile);

        ConvertInstructions result = new ConvertInstructions();
        try {
            // The month is parsed only after a valid year, so a bad year also discards the month.
            result.filterYear = Integer.parseInt(props.getProperty("filter_year"));
            try {
                // The file stores months from 1, while the field counts January as 0; e.g.
                // filter_month 3 becomes 2.
                result.filterMonthJanEq0 = Integer.parseInt(props.getProperty("filter_month")) - 1;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // a missing or malformed filter is ignored
        }
        try {
            boolean isHeaderOnly = props.getProperty("decode_scope").toLowerCase().equals("header");
            if (isHeaderOnly) {
                result.convertBodyOrHeaderOnly = false;
            }
        } catch (Exception e) {
            // a missing decode scope keeps the default
        }
        // A missing file property makes the File constructor throw on null.
        result.inputTrafficData = new File(props.getProperty("file"));
        result.formatKey = props.getProperty("formatkey");
        // Only option pairs 1 to 10 are read.
        for (int i = 1; i <= 10; i++) {
            result.putOption(props.getProperty("optionname_" + i), props.getProperty("optionvalue_" + i));
        }
        return result;
    }

    public void store(File instFile) throws IOException {
        Properties props = new Properties();
        props.setProperty("file", this.inputTrafficData.getAbsolutePath());
        if (this.formatKey != null) {
            props.setProperty("formatkey", this.formatKey);
        }
        if (hasYearFilter()) {
            props.setProperty("filter_year", Integer.toString(this.filterYear));
            // The month is written only with a year, matching how load reads it.
            if (this.filterMonthJanEq0 > -1) {
                props.setProperty("filter_month", Integer.toString(this.filterMonthJanEq0 + 1));
            }
        }
        if (this.convertHeaderOnly()) {
            props.setProperty("decode_scope", "header");
        }
        // Options are numbered from 1 so load reads them back; more than 10 are lost on reload.
        int i = 1;
        for (String[] opts : this.options) {
            props.setProperty("optionname_" + i, opts[0]);
            props.setProperty("optionvalue_" + i, opts[1]);
            i++;
        }
        CopyUtils.storeProperties(props, instFile, null);
    }

    public boolean isIncluded(RawTrafficDataHeader header, RawTrafficDataFilename fileName) {
        if (!hasYearFilter()) {
            return true;
        }
        long compareTime = 0;
        // fall back to the filename's date when the header has no start time
        if (header.S.SR.hasStartTime()) {
            compareTime = header.S.SR.getStartTime();
        } else if (!fileName.isTimeless()) {
            compareTime = fileName.getStartDateNoTime().getTimeInMillis();
        }
        // Data with no usable time is always included.
        if (compareTime == 0) {
            return true;
        }
        long earliest = 0;
        long latest = 0;
        if (this.filterMonthJanEq0 > -1) {
            earliest = RawFmtUtils.newGregorianCalendar(this.filterYear, this.filterMonthJanEq0, 1, 0).getTimeInMillis();
            GregorianCalendar l = RawFmtUtils.newGregorianCalendar(earliest);
            l.add(GregorianCalendar.MONTH, 1);
            latest = l.getTimeInMillis();
        } else {
            earliest = RawFmtUtils.newGregorianCalendar(this.filterYear, 0, 1, 0).getTimeInMillis();
            GregorianCalendar l = RawFmtUtils.newGregorianCalendar(earliest);
            l.add(GregorianCalendar.YEAR, 1);
            latest = l.getTimeInMillis();
        }
        // The range is half open: the first instant of the next month or year is excluded.
        if (compareTime >= earliest && compareTime < latest) {
            return true;
        }
        return false;
    }

}
