/*
 * Writes surveys to a CSV file: a fixed header line, then one line per survey built by toCSVString
 * in the same thirteen-column order. addString wraps text fields in double quotes, while IDs,
 * coordinates, directionality and the invoice ID are written bare.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.io.File;
import java.io.PrintWriter;

/**
 *
 * Exports Traffic Server Survey data to CSV file
 */
public class ExportTSSurveysCSV implements ExportTSSurveys {

    /**
     * Separator placed between fields; the header line is hard-coded with commas, so changing this
     * does not change the header.
     */
    public char DELIM = ',';

    public void export(Iterable<TrafficServerSurveyRecord> items, File csvFile) throws Exception {
        // PrintWriter creates or truncates the file, and the finally block closes it even when
        // formatting a record throws.
        PrintWriter pw = new PrintWriter(csvFile);
        try{
            pw.println("surveyid,stationid,lat,lng,region,route,exitno,road,lrsid,city,description,directionality,invoiceid");
            for(TrafficServerSurveyRecord survey : items)
                pw.println(toCSVString(survey));
            pw.flush();
        } finally {
            pw.close();
        }
    }

    private String toCSVString(TrafficServerSurveyRecord survey) {
        StringBuilder result = new StringBuilder();
        // Example: survey 7 at station S1 with no invoice produces 7,"S1",lat,lng,... ending in
        // the directionality, a comma and an empty invoice field.
        result.append(survey.getSurveyID());
        result.append(DELIM);
        addString(result, survey.getStationID());
        result.append(DELIM);
        result.append(survey.getCoordinate().getLatitude());
        result.append(DELIM);
        result.append(survey.getCoordinate().getLongitude());
        result.append(DELIM);
        addString(result, survey.getRegion());
        result.append(DELIM);
        addString(result, survey.getRoute());
        result.append(DELIM);
        addString(result, survey.getExitNo());
        result.append(DELIM);
        addString(result, survey.getRoad());
        result.append(DELIM);
        addString(result, survey.getLRSID());
        result.append(DELIM);
        addString(result, survey.getCity());
        result.append(DELIM);
        addString(result, survey.getDescription());
        result.append(DELIM);
        result.append(survey.getDirectionality());
        result.append(DELIM);
        String invoiceid = survey.getInvoiceID();
        // A null invoice ID leaves the last field empty, so every line keeps thirteen fields.
        if(invoiceid != null)
            result.append(invoiceid);
        else
            result.append("");
        return result.toString();
    }

    private void addString(StringBuilder result, String value) {
        result.append('"');
        // A null value becomes an empty quoted field "", which keeps the column positions fixed.
        if(value != null)
            result.append(value);
        result.append('"');
    }
}
