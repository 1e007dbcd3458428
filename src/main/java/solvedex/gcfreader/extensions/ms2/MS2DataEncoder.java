/*
 * Writes a traffic dataset as an MS2 XML document. printPVRData emits the declaration and the root
 * and PVRData elements, then a Metadata element built from the header, then one VehicleRecord line
 * per observation, and closes the elements in reverse order. Each record is assembled in memory by
 * toString before being printed. Every attribute, in both metadata and records, goes through
 * appendAttribute, so values are escaped the same way everywhere.
 */
package solvedex.gcfreader.extensions.ms2;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.io.PrintStream;

public class MS2DataEncoder  {
    /**
     * All output goes straight to this stream; the encoder never flushes or closes it, so the
     * caller owns its lifetime.
     */
    private final PrintStream out;
    
    public MS2DataEncoder(PrintStream out) {
        this.out = out;
    }
    
    public void printPVRData(RawTrafficDataPlusFilename data) {
        out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.println("<MS2Data xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema_instance\" MS2Version=\"1.0\">");
            out.println("<PVRData>");
            printPVRMetaData(data.data.header);
                out.println("<VehicleRecords>");
                // The station id is fetched once and shared by every record.
                String stationID = data.getStationID();
                for (VehicleRec v: data.data .observations()) {
                    // The channel supplies the direction and lane for the record.
                    ChannelData cd = data.data.header.S.getChannel(v.channelID);
                    out.println(toString(v, stationID, cd));
                }
                out.println("</VehicleRecords>");
            out.println("</PVRData>");
        out.println("</MS2Data>");
    }
    
    private String toString(final VehicleRec veh, String stationID, ChannelData cd) {
        // The direction code is the first letter of the direction enum name followed by B; for a
        // direction named north this gives nB, which is uppercased to NB below.
        String dir = cd.to1.getDir().name().charAt(0) + "B";
        String time = RawFmtUtils.ISO8601_format(veh.getTime());
            StringBuilder result = new StringBuilder("<VehicleRecord");
            appendAttribute(result,"Timestamp", time);
            appendAttribute(result,"MS2LocationId", stationID);
            appendAttribute(result,"MS2DirectionCode", dir.toUpperCase());
            appendAttribute(result,"MS2LaneNumber", cd.to1.lane.getCode());
            appendAttribute(result,"Class", veh.getTCValue());
            appendAttribute(result,"Speed", DecimalFormatEnum.df2.apply(veh.getSpeedKph()));
            // TotalLength takes its value from wheelbaseMeters.
            appendAttribute(result,"TotalLength", DecimalFormatEnum.df2.apply(veh.wheelbaseMeters));
            appendAttribute(result,"NumberOfAxles", veh.naxles());
            result.append(">");
            
            result.append("<Axles>");
                // Writes one spacing per axle except the last; each element carries the
                // aspaceMeters of the next axle. For 3 axles, a=0 and a=1 write the spacings
                // stored on axles 1 and 2, and the empty element below stands for axle 2.
                for (int a=0; a < veh.naxles() - 1; a++) {
                    try {
                        AxleRec ax1 = veh.axles.get(a);
                        AxleRec ax2 = veh.axles.get(a + 1);
                        appendAxle(result, ax2.aspaceMeters);
                    } catch (Exception e) {
                        // Any failure, such as an axles list shorter than naxles(), writes a zero
                        // spacing so the element count still matches NumberOfAxles.
                        appendAxle(result, 0.0);
                    }
               }
               // the last axle has no following spacing
               if (veh.naxles() > 0) {
                   result.append("<Axle></Axle>");                    
               }
            // With zero axles both the loop and the trailing element are skipped, leaving an empty
            // Axles element.
            result.append("</Axles>");
            
            result.append("</VehicleRecord>");
        return result.toString();
    }

    private void appendAxle(StringBuilder result, double meters) {
        result.append("<Axle");
        appendAttribute(result, "SpacingFollowing", DecimalFormatEnum.df2.apply(meters));
        result.append("></Axle>");

    }
    
   
    
    /**
     * All metadata sits as attributes on a single opening tag. The units are fixed as m and kph to
     * match the values written per record. The serial number is the first value of SN.
     */
    private void printPVRMetaData(RawTrafficDataHeader header) {
        String fromTime = RawFmtUtils.ISO8601_format(header.S.SR.getStartTime());
        String toTime = RawFmtUtils.ISO8601_format(header.S.SR.getEndTime());

        out.print("<Metadata");
        printAttribute("LengthUnits", "m");
        printAttribute("SpeedUnits", "kph");
        printAttribute("SensorType","TubeClass");
        printAttribute("StartDateTime", fromTime);
        printAttribute("EndDateTime", toTime);
        printAttribute("Latitude", header.S.SG.point.getLatitude());
        printAttribute("Longitude", header.S.SG.point.getLongitude());
        printAttribute("DeviceSerialNumber", header.S.SN.getValue(0));
        out.println(">");
        out.println("</Metadata>");
    }
    
    /**
     * Delegates to appendAttribute so metadata values get the same escaping as record values.
     */
    private void printAttribute(String name, Object value) {
        StringBuilder sb = new StringBuilder();
        appendAttribute(sb, name, value);
        out.print(sb.toString());
    }
    
    private void appendAttribute(StringBuilder result, String name, Object value) {
        result.append(' ');
        result.append(name);
        result.append("=\"");
        // String.valueOf turns numbers into their toString form and null into the text null.
        result.append(escapeAttribute(String.valueOf(value)));
        result.append('"');
        
    }

    /**
     * The ampersand must be replaced first, otherwise the entities added by later steps would be
     * escaped again: a less-than sign would become &lt; and then &amp;lt;.
     */
    private static String escapeAttribute(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
    
    
}
