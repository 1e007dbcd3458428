/*
 * Reads and writes survey sequence records as comma-separated text with one header row and CRLF
 * line ends. decode turns each row after the header into a SurveySequenceRec, and write emits the
 * same fourteen columns in the same order, so decode can read a written file back.
 */
package solvedex.fieldteam.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SurveySequenceFileIO
{
    public List<SurveySequenceRec> decode(File textFile) throws Exception
    {
        ArrayList<SurveySequenceRec> result = new ArrayList<SurveySequenceRec>();
        // Row 0 is the column header that write emits, so parsing starts at row 1.
        List<String> lines = CopyUtils.loadStrings(textFile);
        //skip the header
        for (int i = 1; i < lines.size(); i++)
        {
            SurveySequenceRec rec = parseSurveySequence(lines.get(i));
            result.add(rec);
        }
        return result;
    }

    private SurveySequenceRec parseSurveySequence(String line)
    {
        // Columns 0 to 3 (date, sequence, station, survey) have no guard, so a non-numeric
        // sequence or survey ID, or a row with fewer than four columns, makes decode throw. A bad
        // date alone only leaves the record without a sequence ID, because set catches that
        // itself.
        String[] items = RawFmtUtils.split(line, ',');
        SurveySequenceRec result = new SurveySequenceRec();
        result.set(items[0],Integer.parseInt(items[1]));
        result.setStationID(items[2]);
        result.setSurveyID(Long.parseLong(items[3]));
        // From column 4 on, each field has its own guard. A missing trailing column or an
        // unparsable number leaves just that field at its default, and the rest of the row still
        // loads.
        try
        {
            result.setStatus(items[4]);
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setLatitude(Double.parseDouble(items[5]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setLongitude(Double.parseDouble(items[6]));
        }
        catch (Exception e)
        {
        }
        try
        {
            // COUNTERS only sizes the direction code array; the codes themselves are not among the
            // columns.
            result.setCOUNTERS(Integer.parseInt(items[7]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setSPEEDKPH(Double.parseDouble(items[8]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setTMPID(Integer.parseInt(items[9]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setADT(Double.parseDouble(items[10]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setHOURS(Double.parseDouble(items[11]));
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setNOTE(items[12]);
        }
        catch (Exception e)
        {
        }
        try
        {
            result.setTEXTURE(items[13]);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * The finally block closes the writer even when writing throws, so the file handle is
     * released.
     */
    public static void write(Iterable<SurveySequenceRec> site, File f) throws FileNotFoundException
    {
        PrintWriter out = new PrintWriter(f);
        try
        {
            SurveySequenceFileIO io = new SurveySequenceFileIO();
            io.write(site, out);
        }
        finally
        {
            out.close();
        }
    }

    public void write(Iterable<SurveySequenceRec> sequences, PrintWriter out)
    {
        out.print(
                "DATE,SEQ,STATIONID,SURVEYID,STATUS,LAT,LNG,COUNTERS,SPEEDKPH,TMPID,ADT,HOURS,NOTE,TEXTURE");
        out.print("\r\n");
        out.flush();
        for (SurveySequenceRec ts : sequences)
        {
            String csv = toCSVLine(ts);
            out.print(csv);
            out.print("\r\n");
            out.flush();
        }
    }

    /**
     * Speed, ADT and HOURS go through getters that truncate to whole numbers, so 42.7 km/h is
     * stored as 42. Note and texture arrive with their commas removed, so they cannot shift later
     * columns, and a null status, note or texture becomes an empty field.
     */
    private String toCSVLine(SurveySequenceRec seq)
    {
        String status = seq.getStatusStr();
        String note = seq.getNOTE();
        String texture = seq.getTEXTURE();
        return seq.getDateStr() + "," + seq.getSeqID() + "," +
                seq.getStationID() + "," + seq.getSurveyID() + "," + (status != null ? status : "") + "," + seq.getCoordinate().latitude + "," + seq.getCoordinate().longitude
                + "," + seq.getCounters() + "," + seq.getSpeedKph() + "," +seq.getTMPID() + "," + seq.getADT() + "," + seq.getHOURS() +
                "," + (note != null ? note : "") + "," + (texture != null ? texture : "");

    }
}
