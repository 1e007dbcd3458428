package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileJSONEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Convert an Intersection TMD to the JSON-TMD for display on a Web page
 */
public class GCIntersectionHTML {

    public final File templateHTML; // it loads as a list of lines
    public File htmlOutputFile;

    // Directory holding the .js files to include
    private final File jsDir;

    // Filter out optional lines flagged here
    public static final String REMOVEABLE_LINE = "CAN_REMOVE_FROM_REPORT";

    public GCIntersectionHTML(File tmdTemplate, File jsDir) {
        this.templateHTML = tmdTemplate;
        this.jsDir =jsDir;
    }

    
    public boolean removeOptionalLines = false;

    /** IOW, driving on the left must be False.  */
    public boolean driveOnRightOrLeft = true;

    /**
     * Use the existing TMD template HTML to insert Data
     * @param header
     * @param fileName
     * @return the final File-Output for debugging 
     * @throws Exception 
     */
    public String toHTML(RawTrafficDataHeader header, RawTrafficDataFilename fileName) throws Exception {

        // Load the HTML
        List<String> templatelines = CopyUtils.loadStrings(this.templateHTML);

        List<String> outputlines =new ArrayList<>();

        // Optional lines are dropped before the placeholder checks, so a flagged placeholder line
        // is also removed.
        for (String line : templatelines) {
            // remove the lines flagged as optional
            if (this.removeOptionalLines && line.contains(REMOVEABLE_LINE)) {
                continue;
            }

            // Placeholders must start the line, with no leading whitespace, or they are copied
            // through unchanged.
            if (line.startsWith("<gcfilemanager:tmdincludes />")) {
                // include the TMD scripts
                outputlines.add(SimpleHTMLTagPrinter.SCRIPT(new File(this.jsDir, "gc_tmd.js")));
                outputlines.add(SimpleHTMLTagPrinter.SCRIPT(new File(this.jsDir, "tmd.js")));
                


            } else

            if (line.startsWith("<gcfilemanager:tmddata />")) {

                // The filename is placed inside a JS string without escaping, so a quote in it
                // would end the literal early.
                outputlines.add("intR.title.mainTitle = \"" + fileName.toString() + "\";");

                // timeless files have no start date
                if (!fileName.isTimeless()) {
                    // The start date is written in ISO format with the T replaced by a space, for
                    // example "2020-01-02 03:04...".
                    outputlines.add("intR.title.timeInfo = \"Starting " + RawFmtUtils.ISO8601_format(fileName.getStartDate().getTimeInMillis()).replace('T', ' ') + "\";");
                }
                outputlines.add("intR.title.authorInfo = null;"); // optional

                outputlines.add("intR.transform.scale = 280;");

                // The value is written as a literal JS true or false. False means driving on the
                // left.
                outputlines.add("intR.coordinates.driveRightOrLeft = " + this.driveOnRightOrLeft + ";");

                StringBuilder headerStr = new StringBuilder("var gcDataFile = {\"header\": ");
                RawTrafficDataFileJSONEncoder.writeHeader(fileName, header, headerStr);
                headerStr.append("};");

                outputlines.add(headerStr.toString());

            } else {
                outputlines.add(line);
            }
        }

        // When no output file is set, the HTML is only returned and nothing is written to disk.
        if (this.htmlOutputFile != null) {
            CopyUtils.storeStrings(outputlines, this.htmlOutputFile);
        }

        StringBuilder result = new StringBuilder();
        for (String c : outputlines) result.append(c).append('\n');

        return result.toString();
    }

    /**
     * Generate the intersection HTML and write it all out to a new location for printing
     * @param originalCountDataFile
     * @param tmdTemplate
     * @param jsDir
     * @param outFile
     * @throws Exception 
     */
    public static void print(RawTrafficDataPlusFilename originalCountDataFile, File tmdTemplate, File jsDir, File outFile) throws Exception {

        GCIntersectionHTML html = new GCIntersectionHTML(tmdTemplate, jsDir);
        // Printed reports always leave out the lines flagged as optional.
        html.removeOptionalLines = true; // always

        String result = html.toHTML(originalCountDataFile.header(), originalCountDataFile.fileName);
        // Closing in finally releases the file even when println fails. PrintWriter records errors
        // instead of throwing them.
        PrintWriter out =new PrintWriter(outFile);
        try {
            out.println(result);
            out.flush();
        } finally {
            out.close();
        }
    }

}
