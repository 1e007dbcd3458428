/*
 * Turns a delimited text file into a list of station headers. The delimiter is guessed from the
 * first line, the rows are read through a DelimitedRecordSet, and each row is passed to the
 * inherited tabular conversion, which fills one header. When the file has a heading row, load
 * rebuilds the inherited schema from those headings. Converters made by createForUserInput skip
 * that rebuild and keep the schema set from a user's sample lines.
 */
package solvedex.gcconvert;

import com.vaultagemedia.io.DelimitedRecordSet;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CSVToStationConverter extends TabularStationConverter {
    public boolean hasHeader = true;
    /**
     * False only for converters built by createForUserInput, so the schema they were given is not
     * overwritten by the file's headings.
     */
    private boolean useHeaderToCreateSchema = true;
    private String token;
    
    /**
     * Count of cells that could not be read; reset at the start of each load.
     */
    private int errors = 0;

    @Override
    public String getID() {
        return "csv_station";
    }
    
    /**
     * Detects the delimiter from the first line only, using loose matching, so any readable first
     * line yields a token. The reader is closed in the finally block whether or not detection
     * succeeds.
     */
    protected static String getToken(File f) throws Exception {
        BufferedReader lis = new BufferedReader(new FileReader(f));
        try {
            String line = lis.readLine();
            String result = getToken(line, true);
            return result;
        } finally {
            lis.close();
        }
    }
    
    /**
     * Checks in a fixed order: tab, then comma, then space (only under loose matching), and
     * finally comma. For example, "a b" gives null when strict and " " when loose, and "a\tb,c"
     * gives a tab.
     */
    public static String getToken(String line, boolean looseMatching) {
        // try tab first
        if ( line.indexOf('\t') > -1 ) return "\t";
        if ( line.indexOf(',') > -1 ) return ",";
        if ( !looseMatching ) return null;
        if ( line.indexOf(' ') > -1 ) return " ";
        return ",";
    }

    @Override
    public boolean matches(String firstLine, File wholeFile) {
        // Strict matching, so a first line with neither a tab nor a comma is not claimed by this
        // converter.
        String token = getToken(firstLine, false);
        return (token != null);
    }

    @Override
    public Iterable<RawTrafficDataHeader> apply(File file) {
        try {
            this.token = getToken(file);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
        DelimitedRecordSet drs = new DelimitedRecordSet();
        drs.setToken(this.token);
        try{
            try {
                drs.setColumnheadings(hasHeader);
                drs.load(file);
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }
            return load(drs);
        } finally {
            drs.close();
        }
    }

    private List<RawTrafficDataHeader> load(DelimitedRecordSet drs) {
        errors = 0;
        if ( hasHeader ) {
            String[] headers = drs.getColHeadingNames();
            if ( this.useHeaderToCreateSchema ) {
                // Cleared before rebuilding so that columns from an earlier file do not linger
                // past the new heading count.
                this.schema.clear();
                for ( int i = 0 ; i < headers.length ; i++ )
                    this.schema.set(i, headers[i]);
            }
        }
        ArrayList<RawTrafficDataHeader> result = new ArrayList<>();
        // With no columns there is nothing to read, so an empty list is returned.
        if ( drs.numFields() == 0 )
            return result;
        while ( drs.next() > -1 ){
            String[] fields = new String[drs.numFields()];
            // unreadable cells are left null and counted as errors
            for ( int colID = 0 ; colID < drs.numFields() ; colID++ ){
                try {
                    fields[colID] = drs.getString(colID);
                } catch ( Exception exIgnored ){ this.errors++; } 
            }
            RawTrafficDataHeader header = new RawTrafficDataHeader();
            // Rows for which the conversion set no field are dropped rather than kept as empty
            // headers.
            int fieldsThatWereSet = super.convert(fields, header);
            if ( fieldsThatWereSet > 0 )
                result.add(header);
        }
        return result;
    }

    /**
     * Builds a converter from a sample heading line and a first data line: each heading becomes a
     * column, and the value beneath it becomes that column's description. Returns null when the
     * second line is null, when the heading line has neither a tab nor a comma, or when it splits
     * into fewer than 1 or more than 100 columns.
     */
    public static CSVToStationConverter createForUserInput(String firstLine, String secondLine) {
        if ( secondLine == null ) return null;
        
        String token = getToken(firstLine, false);
        if ( token == null )
            return null;
        
        String[] colNames = RawFmtUtils.split(firstLine, token.charAt(0));
        String[] colValues = RawFmtUtils.split(secondLine, token.charAt(0));
        if ( colNames.length < 1 || colNames.length > 100 || colValues.length != colValues.length )
            return null;
        
        CSVToStationConverter result = new CSVToStationConverter();
        result.useHeaderToCreateSchema = false;
        result.schema.setCols(colNames);
        for ( int colID = 0 ; colID < colNames.length ; colID++ ){
            try {
                // A heading with no value under it gets no description; the index error is caught
                // so that shorter data lines are still accepted.
                result.schema.getColFromIndex(colID).description = colValues[colID];
            } catch ( ArrayIndexOutOfBoundsException e ) { }
        }
        return result;
    }
}
