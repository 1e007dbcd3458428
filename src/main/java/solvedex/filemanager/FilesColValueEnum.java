/*
 * Computed numeric columns for the files table. getValue asks the project's HTML tag library
 * decoder for a value field built from getID and getParam, reads it for one file and passes the
 * result through convert; constants override those hooks and the description. Any failure along
 * that path yields null instead of an exception.
 */
package solvedex.filemanager;

import solvedex.domod.DecimalFormatEnum;
import solvedex.domod.ResourceMessages;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueField;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.UnitsUsed;

public enum FilesColValueEnum implements IdDesc {


    ADT(null){},
    ADTWORKDAY(null){
        @Override public String getDescription() {
            return "ADT Workday";
        }

        // Reuses the ADT field and picks the variant by parameter, so the workday and weekend
        // columns differ from ADT only in getParam.
        @Override protected String getID() {
            return ADT.getID();
        }

        @Override protected String getParam() {
            return "workday";
        }
    },
    ADTWEEKEND(null){
        @Override public String getDescription() {
            return "ADT Weekend";
        }

        @Override protected String getID() {
            return ADT.getID();
        }

        @Override protected String getParam() {
            return "weekend";
        }
    },
    TRUCKPCT(null){
        @Override public String getDescription() {
            return "% Trucks";
        }

        @Override protected String getID() {
            return "TRUCKS";
        }

        @Override protected String getParam() {
            return "pct";
        }

        // Rounds by formatting with df1 and parsing the text back into a Double; a formatting or
        // parsing failure gives null.
        @Override protected Number convert(Number value, UnitsUsed units) {
            try {
                return Double.parseDouble(DecimalFormatEnum.df1.apply(value.doubleValue()));
            }catch( Exception ex ){
                return null;
            }
        }
    },
    SPEEDPERCENTILE(null){
        @Override public String getDescription() {
            return "85 Pct Spd";
        }

        @Override protected Number convert(Number value, UnitsUsed units) {
            // Math.rint rounds half to even and the cast makes an Integer, e.g. 62.5 gives 62 and
            // 63.5 gives 64.
            return (int)Math.rint(value.doubleValue());
        }
    },
    SPEEDING85VSLIMIT(null){
        @Override public String getDescription() {
            return "85 Pct Spd Vs Limit";
        }

        @Override protected Number convert(Number value, UnitsUsed units) {
            try {
                // Scales the fraction to a percentage before formatting, e.g. 0.123 becomes 12.3
                // before df1 is applied.
                return Double.parseDouble(DecimalFormatEnum.df1.apply(100.0*value.doubleValue()));
            }catch( Exception ex ){
                return null;
            }
        }
    }
    ;
    public final String resourceMessageID;

    FilesColValueEnum(String resID) {
        this.resourceMessageID = resID;
    }
    @Override public String getId() {
        return name();
    }

    @Override public String getDescription() {
        return name() + " value";
    }
    public String getDescription(ResourceMessages resources){
        return getDescription();
    }

    public int getTableColWidth() {
        return 80;
    }

    public String getTreeItemPropertyID(){
        // Property name for the table column, e.g. ADTWORKDAY gives _gcfvalue_adtworkday, matching
        // the get_gcfvalue_ getters of the row wrapper.
        return "_gcfvalue_" + name().toLowerCase();
    }

    /** On exception or missing returns null
     */
    public Number getValue(GCFileManagerCurrentProject project, FilesTableRowWrapper_File file, UnitsUsed units){
        // Stays null if building the field, reading it or converting throws, since the catch
        // discards the exception.
        Number result = null;
        try {
            GCFValueField value
                    = project.createHTMLTagLibraryDecoder().createGCFValueField(getID(), getParam());
            result = convert(value.getValue(file), units);
        }catch(Exception ex){}
        return result;
    }

    /**
     * Default passes the value through unchanged; none of the constants here use units.
     */
    protected Number convert(Number value, UnitsUsed units){
        return value;
    }

    /** Return the ID to pass to HTMLTagLibraryDecoder. */
    protected String getID(){
        return name();
    }
    protected String getParam(){
        return null;
    }
}
