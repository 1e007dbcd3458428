/*
 * Runs a WIM quality-check report: getUserInputs collects a summary text file, an output
 * directory, an optional station-merge set and a year found in the file name. executeNoUI hands
 * those fields to doWIMQC and then opens index.html from the output directory in the external
 * browser. doWIMQC applies the merge set to the decoder before calling load, then exports charts
 * when an output directory is given.
 */
package solvedex.filemanager.newproject.wimqcreports;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckChartExporter;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder;

import java.io.File;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<UserPromptedValues> {

    @Override
    public UserPromptedValues getUserInputs(Map<String, Object> context) throws Exception {
        UserPromptedValues userInputs = new UserPromptedValues();
        userInputs.inputFile = prompt.recentSettings.promptFile("inputfile", "Select Input File", getTempDir(), "WIM Summary TXT file", "txt");
        // A cancelled file prompt returns null before any other value is derived.
        if (userInputs.inputFile == null) {
            return null;
        }

        // Suggests a wim-data folder beside the input file, e.g. C:\data\wim2021.txt suggests
        // C:\data\wim-data, which the next prompt may replace.
        userInputs.outputDir = new File(userInputs.inputFile.getParentFile(), "wim-data");
        userInputs.outputDir = prompt.recentSettings.promptDir("outputdir", "Output directory", userInputs.outputDir);
        if (userInputs.outputDir == null) {
            return null;
        }
        String mergeStationDataKey = prompt.promptEnum("Enter merge station data", MergeStationDataEnum.values(), MergeStationDataEnum.vicroads.name());
        // If the merge prompt gives null, merger stays null and doWIMQC skips the merge step.
        if (mergeStationDataKey != null) {
            userInputs.merger = MergeStationDataEnum.valueOf(mergeStationDataKey);
        }
        // take the year from the input file name, if it contains one
        for (int year = 2015; year < 2035; year++) {
            // Years 2015 to 2034 are tried in order and the first match wins; wim2021.txt gives
            // 2021, and a name with no year leaves limitYear at its default 0.
            if (userInputs.inputFile.getName().contains(Integer.toString(year))) {
                userInputs.limitYear = year;
                break;
            }
        }
        return userInputs;
    }

    @Override
    public boolean executeNoUI(UserPromptedValues inandout, Map<String, Object> context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        doWIMQC(inandout.inputFile, inandout.outputDir, inandout.merger, inandout.limitYear, consumer);
        File htmlFile = new File(inandout.outputDir, "index.html");
        gcfm.fs.externalBrowser.show(htmlFile.toURI());
        return true;
    }

    public WIMCSVCheckDecoder.WIMCSVCheckNetworkRec doWIMQC(File inputFile, File outputDir, MergeStationDataEnum merger, int limitYear, Predicate<Object> consumer) throws Exception {
        WIMCSVCheckDecoder d = new WIMCSVCheckDecoder();
        if (merger != null) {
            merger.accept(d);
        }
        WIMCSVCheckDecoder.WIMCSVCheckNetworkRec network = d.load(inputFile, limitYear);
        // Without an output directory the network is only decoded and returned; nothing is
        // exported.
        if (outputDir != null) {
            outputDir.mkdir();
            WIMCSVCheckChartExporter exporter = new WIMCSVCheckChartExporter(getEngine().config.getGCTraffic());
            exporter.exportAll(network, outputDir, consumer);
        }
        return network;
    }
}
