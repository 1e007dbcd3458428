/*
 * Loads a continuous counter file and a short-term counter file from TXT. For each to-direction
 * listed in the continuous file's header, it estimates the clock offset between the two files,
 * pairs individual vehicles within a time tolerance, and derives length-by-class factors. Results
 * go to standard output. Each direction prints its factors and a tally of the continuous file's
 * vehicles by imputed class and by cars versus trucks. The scripted doExec only resolves the two
 * paths; the File overload does the work.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.PseudoRandomNumberGenerator;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.matchvehiclesets.ComputeClockDifference;
import solvedex.matchvehiclesets.LengthByClassFactors;
import solvedex.matchvehiclesets.LengthByClassFactorsPrinter;
import solvedex.matchvehiclesets.MatchVehicleSets;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintStream;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class imputevclassbypairing extends GCFMScriptedCommand {

    public imputevclassbypairing() {
        super.setDescription(
            false, //visible
            true, //advanced
            "Compute class factors by matching a short term file with a continuous counter calibration"
        );
    }

    @Override
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.internal;
        result.addPath("input", "Short term counter file");
        result.addPath("inputccs", "Continuous counter file");
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        String input = params.getString("input");
        String inputccs = params.getString("inputccs");

        File finputst = context.getEngine().getNewFileBuilder().newFile(input);
        File finputccs = context.getEngine().getNewFileBuilder().newFile(inputccs);

        doExec(finputst, finputccs);
        return null;
    }

    public void doExec(File finputst, File finputccs) throws Exception {
        // The continuous file is the reference side, passed first to both the clock comparison and
        // the matcher.
        RawTrafficData rtdContinuous = RawTrafficDataFileTXTDecoder.loadFromFile(finputccs, true);
        RawTrafficData rtdShortTerm = RawTrafficDataFileTXTDecoder.loadFromFile(finputst, true);

        // A do-nothing callback, used only as the optimizer's debug hook.
        Consumer<Object> optimizationCallback = new Consumer<Object>() {
            @Override
            public void accept(Object t) {
            }
        };

        // Directions come from the continuous file's header, and one result block is printed per
        // direction.
        for(ChannelDirEnum SELECTED_DIR : rtdContinuous.header.S.getToDirections()) {
            OneDirMatchedClassResult result = doOneDir(SELECTED_DIR, rtdShortTerm, rtdContinuous, optimizationCallback);
            printResults(rtdContinuous, result, System.out);
        }
    }

    private OneDirMatchedClassResult doOneDir(ChannelDirEnum SELECTED_DIR, RawTrafficData rtdShortTerm,
        RawTrafficData rtdContinuous, Consumer<Object> optimizationCallback) throws Exception {
        OneDirMatchedClassResult result = new OneDirMatchedClassResult(SELECTED_DIR);

        //general idea here is to shift the sample timestamps until they "match" eachother

        ComputeClockDifference alg = new ComputeClockDifference();
        alg.options.debugCallback = optimizationCallback;

        // Each filter uses its own file's header to keep only vehicles in the selected direction,
        // so the two files' channel layouts are read independently.
        Predicate<VehicleRec> filterLeft = ComputeClockDifference.newFilterByDirOnly(rtdContinuous.header.S, SELECTED_DIR);
        Predicate<VehicleRec> filterRight = ComputeClockDifference.newFilterByDirOnly(rtdShortTerm.header.S, SELECTED_DIR);
        // The returned offset is stored and later handed to the matcher to shift the short-term
        // timestamps.
        result.timeDiff = alg.compare(rtdContinuous.observations(), filterLeft, rtdShortTerm.observations(), filterRight, null);

        //now we try to match up the vehicles directly
        long timeTolerance = 2000;
        MatchVehicleSets mvs = new MatchVehicleSets(rtdContinuous.header.S, rtdContinuous.observations(), SELECTED_DIR,
            timeTolerance);
        // Matching uses the offset from the clock comparison, so the comparison must run first.
        mvs.match(rtdShortTerm.header.S, rtdShortTerm.observations(), result.timeDiff);
        result.factors = mvs.computeLengthByClassFactors(0.5, 12, 10, 5);

        return result;
    }

    private void printResults(RawTrafficData rtdContinuous, OneDirMatchedClassResult result, PrintStream out) {
        out.println(result.SELECTED_DIR + " --------------- ");
        LengthByClassFactorsPrinter printer = new LengthByClassFactorsPrinter(out);
        printer.print(result.factors);

        //now do a tally
        PseudoRandomNumberGenerator prng = new PseudoRandomNumberGenerator();
        // Slots 0 through 12; a class returned outside that range would throw
        // ArrayIndexOutOfBoundsException.
        int[] vclasses = new int[13];
        int[] cars_trucks = new int[2];

        for(VehicleRec v : rtdContinuous.observations()) {
            // Only vehicles whose channel's to1 direction equals the selected direction are
            // tallied.
            if(rtdContinuous.header.S.getChannel(v.channelID).to1.getDir() == result.SELECTED_DIR) {

                int vclass = result.factors.getVehicleClass(v.lengthMeters, prng);
                vclasses[vclass]++;

                // Index 1 counts lengths of 5.8 m or more, and index 0 counts the rest, so 5.8
                // counts as a truck and 5.79 as a car.
                if(v.lengthMeters >= 5.8) {
                    cars_trucks[1]++;
                } else {
                    cars_trucks[0]++;
                }
            }
        }

        out.println("CARS VS TRUCKS");
        for(int vc = 0; vc < cars_trucks.length; vc++) {
            out.println(vc + "," + cars_trucks[vc]);
        }

        out.println();
        out.println("12 CLASSES");
        // Writes one "index,count" row per slot, from 0 to 12 inclusive.
        for(int vc = 0; vc < vclasses.length; vc++) {
            out.println(vc + "," + vclasses[vc]);
        }
        out.println();
    }

    /**
     * Per-direction result: the estimated clock difference and the factors fitted after matching.
     */
    public static class OneDirMatchedClassResult {
        public final ChannelDirEnum SELECTED_DIR;
        long timeDiff;
        LengthByClassFactors factors;

        public OneDirMatchedClassResult(ChannelDirEnum dir) {
            SELECTED_DIR = dir;
        }
    }

}
