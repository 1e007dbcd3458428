/*
 * Runs clock alignment and vehicle matching between two raw traffic files, one for a left station
 * and one for a right station. The constructors read only the headers and build one filter per
 * side, either by direction or by date and direction. computeAverageTimeDifference estimates the
 * clock offset. matchVehicleLengths or matchContinuousVsShortTermValidation then shift the right
 * side by that offset and pair vehicles through MatchVehicleSets, and toLeftPairs turns the pairs
 * into a left-side data set that carries the delay and the right class. Each of these steps
 * reloads both files from disk.
 */
package solvedex.matchvehiclesets;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.RemoveChannelsWithNoVehicles;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class SynchVehicleTimes {
    private final File fileLeft, fileRight;
    private final RawTrafficDataHeader leftHeader, rightHeader;
    private final Predicate<VehicleRec> leftFilter, rightFilter;
    public final ChannelDirEnum filterDir;

    public SynchVehicleTimes(File fileLeft, File fileRight, ChannelDirEnum dir) throws Exception {
        this.fileLeft = fileLeft;
        this.fileRight = fileRight;
        filterDir = dir;

        // Loads with the flag false and keeps only the header, which supplies the station used to
        // build the filter.
        leftHeader = RawTrafficDataFileTXTDecoder.loadFromFile(fileLeft, false).header;
        rightHeader = RawTrafficDataFileTXTDecoder.loadFromFile(fileRight, false).header;

        this.leftFilter = ComputeClockDifference.newFilterByDirOnly(leftHeader.S, filterDir);
        this.rightFilter = ComputeClockDifference.newFilterByDirOnly(rightHeader.S, filterDir);
    }

    public SynchVehicleTimes(File fileLeft, File fileRight, int[] yyyyMMdd, ChannelDirEnum dir) throws Exception {
        this.fileLeft = fileLeft;
        this.fileRight = fileRight;
        filterDir = dir;

        leftHeader = RawTrafficDataFileTXTDecoder.loadFromFile(fileLeft, false).header;
        rightHeader = RawTrafficDataFileTXTDecoder.loadFromFile(fileRight, false).header;

        // Both sides get the same yyyyMMdd, so the clock comparison runs over the same date on
        // each side.
        this.leftFilter = ComputeClockDifference.newFilterByDateAndDir(yyyyMMdd, leftHeader.S, dir);
        this.rightFilter = ComputeClockDifference.newFilterByDateAndDir(yyyyMMdd, rightHeader.S, dir);
    }

    /**
     * Loads both files and computes the average clock difference between them.
     *
     * @param callback debug callback passed to the algorithm
     * @return avgTimeDiff
     * @throws Exception
     */
    public long computeAverageTimeDifference(Consumer<Object> callback) throws Exception {
        // Reloads the files with the flag true, giving the observations that the filters are
        // applied to.
        RawTrafficData rtdLeft = RawTrafficDataFileTXTDecoder.loadFromFile(fileLeft,true);
        RawTrafficData rtdRight = RawTrafficDataFileTXTDecoder.loadFromFile(fileRight,true);

        ComputeClockDifference alg = new ComputeClockDifference();
        alg.options.debugCallback = callback;

        // The offset comes from ComputeClockDifference, and the callback receives its debug
        // output.
        return alg.compare(rtdLeft.observations(), leftFilter, rtdRight.observations(), rightFilter, null);
    }

    public String interpret(long avgTimeDiff) {
        // Only the left filter's text describes the run; both filters share the direction and any
        // date.
        return ComputeClockDifference.toInterpretation(leftFilter.toString(), fileLeft.getName(), fileRight.getName(), avgTimeDiff);
    }

    /**
     * Returns the buckets, which hold the matched pairs.
     *
     * @param avgTimeDiff The Synch Vehicle's Computed Time Difference ONLY
     * @param maxTimeDiff the maximum time difference between two vehicle
     * times for them to be paired (after applying avgTimeDiff)
     * @param computeLengthFrom
     * @return
     * @throws Exception
     */
    public List<MatchVehicleSetsBucket> matchVehicleLengths(
            long avgTimeDiff,
            long maxTimeDiff,
            ComputeLengthDiffMethodEnum computeLengthFrom) throws Exception {

        RawTrafficData rtdLeft = RawTrafficDataFileTXTDecoder.loadFromFile(fileLeft,true);
        RawTrafficData rtdRight = RawTrafficDataFileTXTDecoder.loadFromFile(fileRight,true);

        // Left vehicles fill the buckets, and maxTimeDiff becomes the pairing tolerance.
        MatchVehicleSets mvs = new MatchVehicleSets(rtdLeft.header.S, rtdLeft.observations(), filterDir, computeLengthFrom, maxTimeDiff);
        // avgTimeDiff shifts the right times onto the left clock before they are put into buckets.
        mvs.match(rtdRight.header.S, rtdRight.observations(), avgTimeDiff);

        return mvs.getBuckets(); //the pairs are in the buckets.
    }

    public MatchVehicleSets matchContinuousVsShortTermValidation(long avgTimeDiff, long maxTimeDiff) throws Exception {
        RawTrafficData rtdLeft = RawTrafficDataFileTXTDecoder.loadFromFile(fileLeft,true);
        RawTrafficData rtdRight = RawTrafficDataFileTXTDecoder.loadFromFile(fileRight,true);
        // The four-argument constructor sets the length comparison to leftLength_rightWheelbase;
        // the whole set is returned so callers can compute factors from it.
        MatchVehicleSets mvs = new MatchVehicleSets(rtdLeft.header.S, rtdLeft.observations(), filterDir, maxTimeDiff);
        mvs.match(rtdRight.header.S, rtdRight.observations(), avgTimeDiff);
        return mvs;
    }

    public RawTrafficData toLeftPairs(Iterable<MatchVehicleSetsBucket> buckets) throws Exception {
        RawTrafficData result = new RawTrafficData(leftHeader);
        // Declares the two fields written below so the output carries them.
        result.header.VV.addField(VehicleFieldsEnum.delay);
        result.header.VV.addField(VehicleFieldsEnum.vclass1);

        for (MatchVehicleSetsBucket bucket : buckets) {
            for (MatchVehiclePair pair : bucket.pairs()) {

                // Writes onto the left record itself, and the division truncates to whole seconds,
                // e.g. (int)(2500 / 1000) = 2.
                pair.left.vehicle.delaySec = (int) (pair.getTimeDiff() / 1000);
                pair.left.vehicle.otherClassifications.vclassType[1] = pair.getRightVClass();
                // Only paired left vehicles go into the result.
                result.addObservation(pair.left.vehicle);
            }
        }

        // Removes from the output any channel that has no paired vehicles.
        RemoveChannelsWithNoVehicles remove = new RemoveChannelsWithNoVehicles();
        remove.operate(result);

        return result;
    }

}
