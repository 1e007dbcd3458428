package solvedex.filemanager;

/**
 * Parse the filename of a SolveDex Project file.
 * The Filename identifies the project.
 */
public final class GCPFilename {

    public static final String EXT = ".gcp";
    public static final String MIME ="application/vnd.solvedex-gcp";

    public long projectID;

    /**
     * Parse the projectID from the filename, dropping the ".gcp" extension.
     * @param fileName including the extension
     * @return
     */
    public static GCPFilename parse(String fileName) {
        GCPFilename result = new GCPFilename();
        // Removes the last 4 characters without checking the extension, so "1234.gcp" gives 1234.
        // Names that are too short, or have no number, throw.
        result.projectID = Long.parseLong(fileName.substring(0, fileName.length() - 4)); // assume ends in .gcp
        return result;
    }

    /**
     * Try to confirm that the value represents a valid ProjectID.
     * @param value
     * @return true if it parses as a positive integer.
     */
    public static boolean matchProjectID(String value) {
        if (value == null) return false;
        try {
            // Zero, negative numbers, non-numbers and values beyond the long range all return
            // false.
            return Long.parseLong(value) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append(this.projectID)
                .append(EXT)
                .toString();
    }

    /**
     * True if the value ends in the project file extension, ignoring case.
     */
    public static boolean match(String param) {
        // A null param throws, unlike matchProjectID, which returns false for null.
        return param.toLowerCase().endsWith(EXT);
    }
}
