/*
 * Turns a short pattern string into a chain of three string transforms and applies them in order:
 * a text operation that cuts the input using a count, then a numeric operation that drops leading
 * zeros or left-pads with zeros, then a case change. Each pattern character is looked up by its
 * code in one of three enums, and an unknown code falls back to that enum's pass-through member.
 * Until setPattern runs, apply returns its input unchanged.
 */
package solvedex.gcftags;

import java.util.function.Function;

public class TextExtractor implements Function<String, String> {

    /**
     * Null until a pattern is set; apply then skips the text step.
     */
    public TextFormatOpCode textOpCode;
    /**
     * Character index or length handed to the text operation; its meaning depends on the
     * operation.
     */
    public int count;

    private NumericFormatOpCode numberOpCode = NumericFormatOpCode.ignore;
    private CaseMan caseMan = CaseMan.ignore;

    public void setPattern(char textOpC, char cnt) {
        setPattern(textOpC, cnt, NumericFormatOpCode.ignore.CODE, CaseMan.ignore.CODE);
    }

    public void setPattern(char textOpC, char cnt, char numOpCode, char caseManCode) {
        this.textOpCode = TextFormatOpCode.fromChar(textOpC);
        // A digit maps to its value, so '3' gives 3; letters give values from 10 upward and other
        // characters give -1.
        this.count = Character.getNumericValue(cnt);
        this.numberOpCode = NumericFormatOpCode.fromChar(numOpCode);
        this.caseMan = CaseMan.fromChar(caseManCode);
    }

    /**
     * Resets every step to pass-through first, so a null or one-character pattern clears any
     * earlier pattern. The characters are text op, count, numeric op and case, in that order, and
     * characters past the fourth are ignored.
     */
    public void setPattern(String two_or_threeDigits) {
        this.textOpCode = TextFormatOpCode.ignore;
        this.count = 0;
        this.numberOpCode = NumericFormatOpCode.ignore;
        this.caseMan = CaseMan.ignore;
        if (two_or_threeDigits == null) {
            return;
        }
        if (two_or_threeDigits.length() < 2) {
            return;
        }
        try {
            if (two_or_threeDigits.length() == 2) {
                setPattern(two_or_threeDigits.charAt(0), two_or_threeDigits.charAt(1));
            } else if (two_or_threeDigits.length() == 3) {
                setPattern(two_or_threeDigits.charAt(0), two_or_threeDigits.charAt(1), two_or_threeDigits.charAt(2), CaseMan.ignore.CODE);
            } else {
                setPattern(two_or_threeDigits.charAt(0), two_or_threeDigits.charAt(1), two_or_threeDigits.charAt(2), two_or_threeDigits.charAt(3));    
            }
        } catch (Exception e) {
            // ignore any errors - the pattern will just ignored
        }
    }

    /**
     * Example with pattern "B3N" on "X00042": the last three characters give "042", N parses that
     * to "42", and the case step leaves it as is. A null from any text operation is returned at
     * once.
     */
    @Override
    public String apply(String t) {
        if (t == null) {
            return null;
        }
        String result = this.textOpCode != null ? this.textOpCode.get(this.count, t) : t;
        if (result == null) {
            return result;
        }
        return this.caseMan.apply(this.numberOpCode.apply(result));
    }

    public static enum TextFormatOpCode {
        ignore('X') {
            @Override
            public String get(int count, String value) {
                return value;
            }
        },
        /**
         * Drops the first count characters, so "A2" on "ST1234" gives "1234"; count must not
         * exceed the length or substring throws.
         */
        fromstart_toright('A') {
            @Override
            public String get(int count, String value) {
                return value.substring(count);
            }
        },
        /**
         * Keeps the last count characters.
         */
        fromend_toright('B') {
            @Override
            public String get(int count, String value) {
                return value.substring(value.length() - count);
            }
        },
        /**
         * Drops the last count characters.
         */
        first_toright('C') {
            @Override
            public String get(int count, String value) {
                return value.substring(0, value.length() - count);
            }
        },
        firstunderscore('D') {
            @Override
            public String get(int count, String value) {
                FirstMatchChar f = new FirstMatchChar('_');
                return f.get(count, value);
            }
        },
        ext('E') {
            @Override
            public String get(int count, String value) {
                // Searches backward from index count for a dot and returns the text after it: on
                // "a.b.c" a count of 9 gives "c" and a count of 2 gives "b.c"; with no dot the
                // result is null.
                int pos = value.lastIndexOf('.', count);
                if (pos > -1) {
                    return value.substring(pos + 1);
                }
                return null;
            }
        },
        firsthyphen('H') {
            @Override
            public String get(int count, String value) {
                FirstMatchChar f = new FirstMatchChar('-');
                return f.get(count, value);
            }
        },
        uppercase('U') {
            @Override
            public String get(int count, String value) {
                if (value == null) {
                    return null;
                }
                return value.toUpperCase();
            }
        };

        public final char CODE;

        private TextFormatOpCode(char c) {
            CODE = c;
        }

        public abstract String get(int count, String value);

        /**
         * Unknown codes map to ignore, so a bad character disables the step instead of failing.
         */
        public static final TextFormatOpCode fromChar(char c) {
            for (TextFormatOpCode oc : values()) {
                if (oc.CODE == c) {
                    return oc;
                }
            }
            return ignore;
        }
    }


    /**
     * Returns the text before the first match character found at or after index count, or null
     * when the match is not past index 1.
     */
    static class FirstMatchChar {

        private char MATCH;

        FirstMatchChar(char m) {
            this.MATCH = m;
        }

        public String get(int count, String value) {
            int pos = value.indexOf(MATCH, count);
            if (pos > 1) {
                return value.substring(0, pos);
            }
            return null;
        }
    }

    public static enum NumericFormatOpCode implements Function<String, String> {
        ignore('X') {
            @Override
            public String apply(String value) {
                return value;
            }
        },
        /**
         * Strips leading zeros by parsing to int, so "007" becomes "7"; text that does not parse
         * as an int is returned unchanged.
         */
        N('N') {
            @Override
            public String apply(String value) {
                try {
                    return Integer.toString(Integer.parseInt(value));
                } catch (Exception ex) {
                    return value;
                }
            }
        },
        /**
         * Left-pads with zeros to three characters, so "42" becomes "042"; longer values stay as
         * they are.
         */
        P3('3') {
            @Override
            public String apply(String value) {
                if (value.length() >= 3) {
                    return value;
                }
                return padWithZeros(3 - value.length(), value);
            }
        },
        P4('4') {
            @Override
            public String apply(String value) {
                if (value.length() >= 4) {
                    return value;
                }
                return padWithZeros(4 - value.length(), value);
            }
        },
        P5('5') {
            @Override
            public String apply(String value) {
                if (value.length() >= 5) {
                    return value;
                }
                return padWithZeros(5 - value.length(), value);
            }
        },
        P6('6') {
            @Override
            public String apply(String value) {
                if (value.length() >= 6) {
                    return value;
                }
                return padWithZeros(6 - value.length(), value);
            }
        };

        public final char CODE;

        /**
         * Prefixes exactly count zeros; a count of zero or less adds none.
         */
        protected String padWithZeros(int count, String value) {
            StringBuilder result  = new StringBuilder();
            for (int i=0; i<count;i++) {
                result.append('0');
            }
            result.append(value);
            return result.toString();
        }

        private NumericFormatOpCode(char c) {
            CODE = c;
        }

        
        public static final NumericFormatOpCode fromChar(char c) {
            for (NumericFormatOpCode oc : values()) {
                if (oc.CODE == c) {
                    return oc;
                }
            }
            return ignore;
        }
    }

    /**
     * Last step of apply; codes are 'u' for upper and 'l' for lower case, and any other code
     * leaves the text unchanged.
     */
    public static enum CaseMan implements Function<String, String> {
        ignore('X') {
            @Override
            public String apply(String t) {
                return t;
            }
        },
        upper('u') {
            @Override
            public String apply(String t) {
                if (t==null) {
                    return null;
                }
                return t.toUpperCase();
            }
        },
        lower('l') {
            @Override
            public String apply(String t) {
                if (t==null) {
                    return null;
                }
                return t.toLowerCase();
            }
        };

        public final char CODE;

        private CaseMan(char c) {
            CODE = c;
        }
        
        public static final CaseMan fromChar(char c) {
            for (CaseMan oc : values()) {
                if (oc.CODE == c) {
                    return oc;
                }
            }
            return ignore;
        }
    }
}
