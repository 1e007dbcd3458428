/*
 * Classifies an ffmpeg output line by the first keyword it contains, tested in declaration order
 * on the lowercased line.
 */
package nortetec.ffmpeg;

/**
 * ordinal=0 is the most severe
 */
public enum WKVideoErrorLine {

    
    invalid,
    
    fail,
    
    unable,
    
    unknown{
        @Override
        public boolean matches(String line) {

            int pos = line.indexOf(name());

            if (pos == -1) {
                return false;
            }

            // unknown matches only when its first occurrence starts before index 10, so "unknown
            // encoder" does but a later mention does not.
            if (pos < 10) {
                return true;
            }

            return false;
        }
    },

    deprecated;
    
    public boolean matches(String line) {

        return line.contains(name());

    }
    
    
    public static WKVideoErrorLine parseLine(String line) {

        if (line == null) {
            return null;
        }

        line = line.toLowerCase();

        for (WKVideoErrorLine el : values()) {

            if (el.matches(line)) {
                return el;
            }

        }

        return null;
    }
    
}
