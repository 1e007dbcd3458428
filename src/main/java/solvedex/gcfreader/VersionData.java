/*
 * Holds a four-part version and optional link and feature texts. toLong packs the parts into pairs
 * of decimal digits, and exists and isNewerThan compare that number.
 */
package solvedex.gcfreader;

/**
 * Version number in four two-digit parts, comparable as a single long.
 */
public class VersionData {
    private int major; // 2 digit
    private int minor; // 2 digit
    private int build; // 2d
    private int revision; // 2d
    
    public String url;
    public String features;  
    public String changelogurl;
    
    public VersionData() {
    }
    
    public VersionData(int major2Digit, int minor2Digit, int build2Digit, int revision2Digit) {
        set(major2Digit, minor2Digit, build2Digit, revision2Digit);        
    }
    public void set(int major2Digit, int minor2Digit, int build2Digit, int revision2Digit) {
        this.major = major2Digit;
        this.minor = minor2Digit;
        this.build = build2Digit;
        this.revision = revision2Digit;        
    } 
    
    public long toLong() {
        return (major * 1_000_000) + minor * 10_000 + build * 100 + revision;
    }
    
    public boolean exists() {
        return toLong() > 0;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(major);
        sb.append(".");
        sb.append(minor);
        sb.append(".");
        sb.append(build);
        sb.append(".");
        sb.append(revision);
        return sb.toString();
    }
    
    /**
     * Strictly greater, so equal versions are not newer.
     */
    public boolean isNewerThan(VersionData test) {
        return toLong() > test.toLong();
    }
    
}
