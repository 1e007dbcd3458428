package solvedex.gcfreader.exports;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The user param is a string which can contain any of the following elements -
 * A single value (just text, eg "abc") A string, separated by the delim char,
 * containing a list of sub values eg, "A=alpha B=beta C=gamma" would be three
 * separate values, A, B and C Use the named params to get values out of the
 * inner values
 */
public class FileExportContextUserParam {

    private final String rawValue;
    private String[] items;

    public FileExportContextUserParam(String v) {
        rawValue = v;
        if (rawValue != null) {
            try {
                items = toFields(' ');
            } catch (Exception e) {
                //quiet
            }
        }
        if (items == null) {
            items = new String[0];
        }

        //add any named values that we can find
        for (String s : items) {
            String[] nv = RawFmtUtils.split(s, '=');
            if (nv.length == 2) {
                namedValues.put(nv[0].trim(), nv[1].trim());
            } else if (nv.length == 1) {
                if (s.startsWith("+")) {
                    namedValues.put(s.substring(1).trim(), Boolean.TRUE.toString());
                } else if (s.startsWith("-")) {
                    namedValues.put(s.substring(1).trim(), Boolean.FALSE.toString());
                } else {
                    namedValues.put(s.trim(), Boolean.TRUE.toString());
                }
            }
        }

    }
    private final HashMap<String, String> namedValues = new HashMap();

    public boolean equals(String value) {
        if (hasValue() == false) {
            return value == null;
        }
        return rawValue.equalsIgnoreCase(value);
    }

    public Boolean getSwitch(String switchName, Boolean defaultValue) {
        String resultS = getNamedValue(switchName);
        if (resultS != null) {
            return Boolean.parseBoolean(resultS);
        }
        return defaultValue;
    }

    public String getNamedValue(String name) {
        return namedValues.get(name);
    }

    public String getNamedValue(String name, String defaultValue) {
        String result = getNamedValue(name);
        return result != null ? result : defaultValue;
    }

    public int getNamedValue(String name, int defaultValue) {
        double result = getNamedValue(name, (double) defaultValue);
        return (int) result; //currently converts double to int
    }

    public boolean getNamedValue(String name, boolean defaultValue) {
        String result = getNamedValue(name, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(result);
    }

    public double getNamedValue(String name, double defaultValue) {
        String result = getNamedValue(name, Double.toString(defaultValue));
        return Double.parseDouble(result);
    }

    public int numberOfNamedValues() {
        return namedValues.size();
    }

    public Iterable<String> getNames() {
        return this.namedValues.keySet();
    }

    public boolean hasValue() {
        return rawValue != null;
    }

    public String[] toFields(char delim) {
        if (rawValue == null) {
            return new String[0];
        }
        return RawFmtUtils.split(rawValue, delim);
    }

    @Override
    public String toString() {
        return rawValue;
    }

    /**
     * NOTES - FileExportParameter, ie, these can be used by individual sub
     * processors (such as the html, excel, text file, etc sub processors) to
     * supply their own parameters and allow users to provide variations on the
     * themes.
     *
     * HOW ShOULD THEY be EXPRESSED? An enum, sure, but strings are good too.
     * (the final user facing UI has to be somehow generated from this list)
     *
     * The user should be able to get type and range info from these...
     *
     *
     */
    public static class FileExportParam implements Map.Entry<String, String> {

        public final String ID;
        public final Class typeID;

        public String getTypeID() {
            return this.typeID.getSimpleName();
        }
        public String purpose;
        public Object defaultValue;
        public String range;
        public boolean required = false;

        /**
         * Differs from normal param, a range is a field-delimited list. eg, ie,
         * "option1,option2,option3"
         */
        public void setRange(String value) {
            this.range = value;
        }

        public void setRangeAsEnum(Enum[] options) {
            DelimitedFieldAppender result = DelimitedFieldAppender.newComma();
            for (Enum e : options) {
                result.append(e.name());
            }
            this.setRange(result.toString());
        }

        public static FileExportParam createAsString(String id, String purpose, String defaultValue) {
            return new FileExportParam(id, String.class, purpose, defaultValue, false);
        }

        public static FileExportParam createAsInteger(String id, String purpose, int defaultValue) {
            return new FileExportParam(id, Integer.class, purpose, defaultValue, false);
        }

        public static FileExportParam createAsEnum(String id, String purpose, Enum[] options, Enum defaultValue) {
            Class classOfEnum = defaultValue != null ? defaultValue.getClass() : options[0].getClass(); 
            FileExportParam result = new FileExportParam(id, classOfEnum, purpose, defaultValue);
            result.setRangeAsEnum(options);
            return result;
        }

        public static FileExportParam createAsBoolean(String id, String purpose, String ifTrue, String ifFalse, Boolean defaultValue) {
             //add the options to the purpose
            DelimitedFieldAppender appender = DelimitedFieldAppender.newLinefeed();
            appender.append(purpose);
            if (ifTrue != null) {
                appender.append("  true : " + ifTrue);
            }
            if (ifFalse != null) {
                appender.append("  false: " + ifFalse);
            }
            appender.append();
            return new FileExportParam(id, Boolean.class, appender.toString(), defaultValue);
        }

        public FileExportParam(String id, Class typeID, String purpose, Object defV) {
            this(id, typeID, purpose, defV, false);
        }

        public FileExportParam(String id, Class typeID, String purpose, Object defV, boolean required) {
            this.ID = id;
            this.typeID = typeID;
            this.purpose = purpose;
            this.defaultValue = defV;
            this.required = required;
        }

        @Override
        public String getKey() {
            return this.ID;
        }

        @Override
        public String getValue() {
            return this.purpose;
        }

        @Override
        public String setValue(String value) {
            return null; //disabled, readonly
        }

    }
}
