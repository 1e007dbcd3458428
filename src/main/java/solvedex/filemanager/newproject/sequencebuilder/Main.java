/*
 * Project macro that turns a field tech's vehicle plan into a KML map and a text file of counter
 * lines. getUserInputs prompts for a field tech, then for one of that tech's plans sorted newest
 * first, then for a photo chain ID, and returns null if either of the first two prompts gives
 * null. executeNoUI passes each record of the plan to the KML writer. For records that downloaded,
 * it also passes them to the text writer and the consumer. It then adds the trajectory, closes the
 * photo chain, writes the KML and opens its folder. getSurvey is a separate static helper that
 * fetches one survey by ID as raw traffic data.
 */
package solvedex.filemanager.newproject.sequencebuilder;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.sequencelabels.SurveyCounterFieldsRec;
import solvedex.filemanager.surveys.PsSurveySequence;
import solvedex.filemanager.surveys.SequenceVehiclePlan;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<SequenceBuilderInputs> {

    @Override
    public SequenceBuilderInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        SequenceBuilderInputs result = new SequenceBuilderInputs();

        // The datasource is created from its class name and initialized with null credentials and
        // empty properties before any query.
        PsSurveySequence ds = (PsSurveySequence)Class.forName("solvedex.filemanager.surveys.SequenceBuilderDatasource_Geoserver").newInstance();
        GCCredentials creds = null;
        ds.init(creds, new Properties(), super.getEngine());

        result.planParams.fieldTech = super.prompt.promptEnum("Choose a field tech", ds.getFieldTechIDs(), null);
        if (result.planParams.fieldTech == null)
            return null;

        int maxDays = 100;
        List<SequenceVehiclePlan> plans = ds.getPlansForFieldTech(result.planParams.fieldTech, maxDays);
        // Plans are sorted newest first so the most recent appear at the top of the prompt.
        Collections.sort(plans, new SortByDateDescending());
        String ID = super.prompt.promptEnum("Choose a plan date for " + result.planParams.fieldTech, plans, null);
        if (ID == null)
            return null;
        // The prompt returns the chosen plan's ID as a string. If no plan matches it, setFrom
        // returns false and planParams keeps its constructed state.
        result.setFrom(plans, Long.parseLong(ID));

        result.photoChainID = super.getEngine().config.getRelayService().photoSupplyChain_KLUDGE;
        // The configured chain ID is offered as the default, and the user may change it.
        result.photoChainID = super.prompt.promptString("Photos chain ID", result.photoChainID);

        return result;
    }

    private static class SortByDateDescending implements Comparator<SequenceVehiclePlan> {
        @Override
        public int compare(SequenceVehiclePlan o1, SequenceVehiclePlan o2) {
            // Comparing o2 to o1 reverses the natural order, so later install dates sort first.
            return o2.installDate.compareTo(o1.installDate);
        }
    }

    public static RawTrafficDataPlusFilename getSurvey(TrafficServerAddressingHelper ts, long surveyID, GCFReaderWebLoader webLoader, File saveToFile)
    throws Exception {
        String url = ts.getOneSurvey(surveyID).toString();
        RawTrafficDataFilename f = RawTrafficDataFilename.createTimeless(Long.toString(surveyID), WKTimelessFileID.headeronly);
        // Deleting first stops a file left from an earlier call from passing the size check below.
        saveToFile.delete();

        boolean didDownload = false;
        try {
            didDownload = webLoader.download(url, saveToFile, 600);

        } catch (SimpleWebPageLoader.InvalidResponse e) {
            // Invalid responses are rethrown with the URL as the message. The download result
            // itself is not used, so the size check decides whether the survey exists.
            throw new Exception(url, e);
        }

        // A file shorter than 10 bytes, including one that was never written and has length 0, is
        // reported as a missing survey.
        if (saveToFile.length() < 10)
            throw new Exception("This survey " + surveyID + " does not exist in " + ts.getServiceID());

        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(saveToFile, false);
        return new RawTrafficDataPlusFilename(data, f);
    }

    @Override
    public boolean executeNoUI(SequenceBuilderInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress)
    throws Exception {
        // The KML is named fieldTech_installDate.kml, and the text file and the per-record JSON
        // files share its directory.
        File output = new File(super.getTempDir("gcfilemanager_sequencebuilder"),
                inputs.planParams.fieldTech + "_" + inputs.planParams.installDate.toString() + ".kml"
        );
        output.getParentFile().mkdirs();

        int count = 0;
        File txtFile = new File(output.getParentFile(), inputs.toString() + ".txt");
        TextSequenceBuilderWriter txt = new TextSequenceBuilderWriter(txtFile);
        KMLSequenceBuilderWriter kml = new KMLSequenceBuilderWriter(inputs.toString(), inputs.planParams.getFieldTechAndDate(), inputs.photoChainID, super.getEngine(), output.getParentFile());

        try {
            for (SurveySequenceRec rec : inputs.planParams) {
                // Progress is reported before each record, so with 10 records the fourth call
                // reports 0.3. A false result returns false at once, so the KML is never written.
                boolean shouldContinue = progress.test((double)count / inputs.planParams.size());
                if (!shouldContinue)
                    return false;
                count++;

                boolean didDownload = kml.add(rec);
                if (didDownload) {
                    txt.print(rec);
                    // The consumer gets the station ID plus the failures so far, e.g. "ST12 [2]".
                    // A false result stops the loop, but the KML is still written.
                    boolean keepGoing = consumer.test(rec.getStationID() + " [" + kml.notDownloaded + "]");
                    if (!keepGoing)
                        break;
                }
            }
        } finally {
            // The text file is closed on normal exit, early return or exception.
            txt.close();
        }

        kml.addTrajectory(inputs.toString());
        // chainConnection is null when the constructor could not open the supply chain.
        if (kml.chainConnection != null)
            kml.chainConnection.close();

        kml.print(output);
        gcfm.messageLog.info(output);

        // Opens the folder holding both the KML and the text file.
        gcfm.fileOpener.accept(output.getParentFile());
        return true;
    }

    /**
     * Writes one counter line per planned counter of each survey through the sequence-labels
     * printer.
     */
    static class TextSequenceBuilderWriter implements Closeable {
        private solvedex.filemanager.newproject.sequencelabels.Main.SurveyCounterFieldLinesPrinter pw;

        public TextSequenceBuilderWriter(File outputFile) throws IOException {
            this.pw = new solvedex.filemanager.newproject.sequencelabels.Main.SurveyCounterFieldLinesPrinter(outputFile);
        }

        public void print(SurveySequenceRec surveyRec) {
            int counters = surveyRec.getCounters();
            // always print at least one line per survey
            if (counters == 0)
                counters = 1;

            for (int c=0; c<counters; c++) {
                SurveyCounterFieldsRec counterRec = new SurveyCounterFieldsRec(surveyRec);
                // When a survey has zero counters, its single line gets no direction code.
                if (c < surveyRec.getCounters())
                    counterRec.setDirectionCode(surveyRec.getDirectionCode(c));
                pw.print(counterRec);
            }
        }

        @Override
        public void close() throws IOException {
            this.pw.close();
        }
    }
}
