/*
 * Represents a function class plus an urban/rural flag as a code such as 4U or 8R: the class digit
 * followed by U or R. setCode parses that form, getId rebuilds it, and input that cannot be parsed
 * falls back to the reset default of 9U.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

public class TMG2022MicromobilityFunctionClassandAreaType implements IdDesc {
    public static enum FunctionClassEnum implements IdDesc {
        _1("Interstate"),
        _2("Principal Arterial - Other Freeways and Expressways"),
        _3("Principal Arterial - Other"),
        _4("Minor Arterial"),
        _5("Major Collector"),
        _6("Minor Collector"),
        _7("Local"),
        _8("Trail or Shared-Use Path"),
        _9("Other Facility Type");

        private String desc;

        private FunctionClassEnum(String d) {
            this.desc = d;
        }

        @Override
        public String getId() {
            return this.name().substring(1);
        }

        @Override
        public String getDescription() {
            return desc;
        }

        public static FunctionClassEnum fromCode(String code) {
            // An underscore is prepended, so "4" maps to _4. Any other code makes valueOf throw,
            // and a null code throws too.
            return FunctionClassEnum.valueOf("_" + code.toUpperCase());
        }
    }

    // -----------------------------------------------------
    public boolean Urban_or_Rural;                // T = Urban
    public FunctionClassEnum functionClass;

    public TMG2022MicromobilityFunctionClassandAreaType() {
        reset();
    }

    public void reset() {
        // The default is urban, class 9 (Other Facility Type).
        this.Urban_or_Rural = true;
        this.functionClass = FunctionClassEnum._9;
    }

    public void setCode(String value) {
        reset();
        try{
            // The last character sets the area, and a character other than U or R leaves it urban.
            // For example, "4X" parses to 4U.
            String UR = value.substring(value.length()-1);
            if (UR.equalsIgnoreCase("U"))
                Urban_or_Rural = true;
            else if (UR.equalsIgnoreCase("R"))
                Urban_or_Rural = false;
            // The area is set before the class is parsed, so "12R" keeps rural but fails on class
            // 12 and ends as 9R. Empty or null input throws at once and stays 9U.
            String ddd = value.substring(0,value.length()-1);
            this.functionClass = FunctionClassEnum.fromCode(ddd);
        }catch(Exception e){}
    }

    // -----------------------------------------------------
    public String toString() {
        return getId();
    }

    @Override
    public String getId() {
        return functionClass.getId() + (Urban_or_Rural ? "U" : "R");
    }

    @Override
    public String getDescription() {
        return (Urban_or_Rural ? "Urban-" : "Rural-") + functionClass.getDescription();
    }

    public static TMG2022MicromobilityFunctionClassandAreaType create(int fc, boolean UR) {
        TMG2022MicromobilityFunctionClassandAreaType result = new TMG2022MicromobilityFunctionClassandAreaType();
        // The code string is built and then parsed, so a class outside 1-9 falls back to class 9.
        // For example, create(12, false) gives 9R.
        result.setCode(fc + (UR ? "U" : "R"));
        return result;
    }
}
