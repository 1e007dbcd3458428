/*
 * Estimates the clock offset between two sets of timed records by searching for the shift that
 * makes their time histograms agree. compare can first filter each side with a predicate. optimize
 * then runs a stochastic optimiser over a one-dimensional space of offsets between options.minTime
 * and options.maxTime. For each candidate offset, the objective function shifts every left time by
 * the offset, bins both sides into bins of options.binWidthMSecs and scores the sum of squared
 * per-bin count differences. The chosen offset in milliseconds is returned, and toInterpretation
 * turns a signed offset into a sentence.
 */
package solvedex.matchvehiclesets;

import com.vaultagemedia.math.optimisation.ObjectiveFunction;
import com.vaultagemedia.math.optimisation.Observation;
import com.vaultagemedia.math.optimisation.Optimiser;
import com.vaultagemedia.math.optimisation.OptimiserFactory;
import com.vaultagemedia.math.optimisation.OptimiserObserver;
import com.vaultagemedia.math.optimisation.SampleSpace;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.VehicleRecDirectionPredicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ComputeClockDifference {

    public final ComputeClockDifferenceOptions options = new ComputeClockDifferenceOptions();

    /**
     * A negative timeDiff means the vehicles appear first in a, a positive one first in b. A
     * magnitude under 2000 ms is shown in milliseconds with df0, anything larger in seconds with
     * df1. For example, -3500 names a first, then 3500/1000 = 3.5 seconds later b.
     */
    public static String toInterpretation(String filtered, String a, String b, long timeDiff) {
        StringBuilder result = new StringBuilder(filtered + " vehicles occur first in ");
        if (timeDiff < 0) {
            result.append(a);
        } else {
            result.append(b);
        }
        result.append(". ");
        String timeScaleName = "second";
        double timeScale = 1000;
        DecimalFormatEnum df = DecimalFormatEnum.df1;
        if (Math.abs(timeDiff)<2000) {
            timeScaleName = "millisecond";
            timeScale = 1;
            df = DecimalFormatEnum.df0;
        }
        if (timeDiff < 0) {
            result.append(df.apply((-timeDiff)/timeScale));
        } else {
            result.append(df.apply(timeDiff/timeScale));
        }
        result.append(" " + timeScaleName + "s later they occur in ");
        if (timeDiff < 0) {
            result.append(b);
        } else {
            result.append(a);
        }
        return result.toString();
    }


    /**
     * A null filter leaves that side as given; otherwise the matching records are copied into a
     * new list and the input iterables are not changed. The result is the offset that, subtracted
     * from left times, lines them up with right times.
     */
    public long compare(Iterable<VehicleRec> left, Predicate<VehicleRec> leftFilter,
            Iterable<VehicleRec> right, Predicate<VehicleRec> rightFilter, Consumer<Object> debugCallback) throws Exception {
        if (leftFilter != null) {
            ArrayList<VehicleRec> filtered = new ArrayList<>();
            for (VehicleRec veh : left) {
                if (leftFilter.test(veh)) {
                    filtered.add(veh);
                }
            }
            left = filtered;
        }
        if (rightFilter != null) {
            ArrayList<VehicleRec> filtered = new ArrayList<>();
            for (VehicleRec veh : right) {
                if (rightFilter.test(veh)) {
                    filtered.add(veh);
                }
            }
            right = filtered;
        }
        ComputeClockDifferenceObservation obs1 = optimize(left, right);
        long result1 = obs1.adiff;
        return result1;
    }

    public long compare(Iterable<? extends TimedObject> a, Iterable<? extends TimedObject> b) throws Exception {
        ComputeClockDifferenceObservation obs = optimize(a, b);
        return obs.adiff;
    }

    /**
     * Each call builds a new optimiser, sample space and observer from the current options and
     * starts the search at an offset of zero.
     */
    private ComputeClockDifferenceObservation optimize(Iterable<? extends TimedObject> left, Iterable<? extends TimedObject> right) throws Exception {
        Optimiser opt = OptimiserFactory.stochastic();
        ComputeClockDifferenceSampleSpace samplespace = new ComputeClockDifferenceSampleSpace(left, right, options);
        ComputeClockDifferenceObjectiveFunction objfunc = new ComputeClockDifferenceObjectiveFunction();
        objfunc.space = samplespace;
        ComputeClockDifferenceObserver observer = new ComputeClockDifferenceObserver(options);
        ComputeClockDifferenceObservation startingFrom = new ComputeClockDifferenceObservation(0);
        // The cast relies on the optimiser returning one of this sample space's observation
        // objects.
        Observation result = opt.optimise(samplespace, objfunc, observer, startingFrom);
        return (ComputeClockDifferenceObservation) result;
    }



    /**
     * Passes the iteration limit, time limit and target from the options to the optimiser
     * observer; debug forwards observations to the options' callback when one is set.
     */
    static class ComputeClockDifferenceObserver extends OptimiserObserver {

        private final Consumer<Object> debugCallback;

        ComputeClockDifferenceObserver(ComputeClockDifferenceOptions options) {
            setMaxIterations(options.maxIterations);
            setMaxTime(options.maxComputeTime);
            setTarget(options.target);
            debugCallback = options.debugCallback;
        }

        protected void debug(Object obs) {
            if (debugCallback != null) {
                debugCallback.accept(obs);
            }
        }
    }

    static class ComputeClockDifferenceObjectiveFunction extends ObjectiveFunction<ComputeClockDifferenceObservation> {

        public ComputeClockDifferenceSampleSpace space;

        @Override
        protected double doEvaluate(ComputeClockDifferenceObservation obs) throws Exception {
            int result = compute(obs.adiff);
            return result;
        }

        /**
         * Puts each left time, shifted back by adiff, and each right time into bins of
         * timeBinWidth ms, then scores the bins with PairedTimeArray. With 300000 ms bins, a left
         * event at 1,000,000 ms and adiff 400,000 lands in bin round(600000/300000) = 2, the same
         * bin as a right event at 600,000 ms, so that pair adds 0. A bin filled from one side only
         * adds its count squared.
         */
        private int compute(long adiff) {
            PairedTimeArray pairs = new PairedTimeArray();
            for (TimedObject to : space.a) {
                long roundedTime = Math.round((to.getTime() - adiff) / space.timeBinWidth);
                pairs.add(roundedTime, 0);
            }
            for (TimedObject to : space.b) {
                long roundedTime = Math.round(to.getTime() / space.timeBinWidth);
                pairs.add(roundedTime, 1);
            }
            return pairs.getDifferenceValue();
        }
    }


    /**
     * Search range of offsets from options.minTime to options.maxTime, with the midpoint as mid.
     * random() draws a guess across the whole range through linearGuess; random(c, radix) draws a
     * point near c.
     */
    static class ComputeClockDifferenceSampleSpace extends SampleSpace<ComputeClockDifferenceObservation> {

        private final ComputeClockDifferenceObservation min, mid, max;
        private final double timeBinWidth;
        private final Iterable<? extends TimedObject> a, b;

        ComputeClockDifferenceSampleSpace(Iterable<? extends TimedObject> a, Iterable<? extends TimedObject> b, ComputeClockDifferenceOptions options) {
            this.a = a;
            this.b = b;
            timeBinWidth = options.binWidthMSecs();
            min = new ComputeClockDifferenceObservation(options.minTime);
            max = new ComputeClockDifferenceObservation(options.maxTime);
            mid = new ComputeClockDifferenceObservation(options.midTime());
        }

        public int numberOfDimensions() {
           return 1;
        }

        @Override
        public ComputeClockDifferenceObservation random() throws Exception {
            double d = super.linearGuess(max.adiff, min.adiff);
            return new ComputeClockDifferenceObservation((long)d);
        }

        @Override
        public ComputeClockDifferenceObservation random(ComputeClockDifferenceObservation c, double radix) throws Exception {
            // With the default range of -10,000,000 to 10,000,000 ms and a radix of 0.1, the width
            // is 2,000,000 ms, so the new offset lies within 1,000,000 ms either side of c. The
            // result is not clamped to the range.
            final double widthToSearch = radix * (max.adiff - min.adiff);
            double d = ((Math.random() - 0.5) * widthToSearch) + c.adiff;
            return new ComputeClockDifferenceObservation((long)d);
        }

        @Override
        public ComputeClockDifferenceObservation mid() throws Exception {
            return mid;
        }

        @Override
        public ComputeClockDifferenceObservation min() throws Exception {
            return min;
        }

        @Override
        public ComputeClockDifferenceObservation max() throws Exception {
            return max;
        }

        public boolean inBounds(int dimension, double value) throws Exception {
            // The lower bound is inclusive and the upper bound exclusive; the dimension argument
            // is not used, since there is only one dimension.
            return (value >= min.adiff) && (value < max.adiff);
        }
    }

    /**
     * A one-dimensional point holding an offset in milliseconds, with its ID set to the offset as
     * text; setDimension truncates the double toward zero.
     */
    static class ComputeClockDifferenceObservation extends Observation {

        long adiff = 0;

        private ComputeClockDifferenceObservation(long d) {
            adiff = d;
            this.ID = Long.toString(d);
        }

        public double getDimension(int index) {
            return adiff;
        }

        public void setDimension(int index, double value) {
            adiff = (long) value;
        }
    }

    /**
     * Per-bin counters: each bin key maps to a two-element array, where index 0 counts left events
     * and index 1 counts right events.
     */
    static class PairedTimeArray {

        final HashMap<Long, int[]> pairs = new HashMap<>();

        /**
         * Creates and stores a zeroed pair the first time a bin is used, so add never sees null.
         */
        public int[] get(long time) {
            int[] p = pairs.get(time);
            if (p == null) {
                p = new int[2];
                pairs.put(time, p);
            }
            return p;
        }

        public void add(long time, int indexAorB) {
            int[] p = get(time);
            p[indexAorB]++;
        }

        public int getDifferenceValue() {
            int result = 0;
            for (int[] p : pairs.values()) {
                // A bin with 3 left and 1 right events adds (3-1)^2 = 4; identical histograms
                // score 0.
                result += ((p[0] - p[1]) * (p[0] - p[1]));
            }
            return result;
        }
    }

    /**
     * Builds a predicate that keeps vehicles from one calendar day that also pass the direction
     * check.
     */
    public static Predicate<VehicleRec> newFilterByDateAndDir(int[] for_date_ymd, RawTrafficDataStation s, ChannelDirEnum dir) {
        return new FilterByDateAndDir(for_date_ymd, s, dir);
    }

    public static Predicate<VehicleRec> newFilterByDirOnly(RawTrafficDataStation s, ChannelDirEnum dir) {
        return new VehicleRecDirectionPredicate(s, dir);
    }

    public static class FilterByDateAndDir extends VehicleRecDirectionPredicate {

        private final long fromTime, toTime;

        /**
         * for_date_ymd gives year, month and day in the order passed to
         * RawFmtUtils.newGregorianCalendar. The window ends one calendar day after the start,
         * added through GregorianCalendar.
         */
        private FilterByDateAndDir(int[] for_date_ymd, RawTrafficDataStation s, ChannelDirEnum dir) {
            super(s, dir);
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(for_date_ymd[0], for_date_ymd[1], for_date_ymd[2], 0);
            fromTime = gc.getTimeInMillis();
            gc.add(Calendar.DAY_OF_MONTH, 1);
            toTime = gc.getTimeInMillis();
        }

        @Override
        public boolean test(VehicleRec veh) {
            // Both bounds are inclusive, so a vehicle exactly at toTime is kept. The direction
            // test is done by the parent predicate.
            if (veh.getTime() < fromTime) {
                return false;
            }
            if (veh.getTime() > toTime) {
                return false;
            }
            return super.test(veh);
        }

        @Override
        public String toString() {
            return "Between " + fromTime + " and " + toTime + ", " + super.toString();
        }

    }
    public static class ComputeClockDifferenceOptions {

        public final long maxComputeTime = Long.MAX_VALUE;
        public Consumer<Object> debugCallback;
        /**
         * Upper limit on optimiser iterations. maxComputeTime is fixed at Long.MAX_VALUE, so in
         * practice the time limit does not bound the search.
         */
        public int maxIterations = 40;

        double target = 1;
        /**
         * The default offsets searched run from -10,000,000 to 10,000,000 ms, about 2.8 hours each
         * way.
         */
        long minTime = -10000000;

        long maxTime = 10000000;

        public long midTime() {
            // With the defaults: -10,000,000 + 20,000,000/2 = 0.
            return minTime + ((maxTime - minTime) / 2);
        }
        int binWidthMins = 5;

        public long binWidthMSecs() {
            // 5 minutes times 60000 gives 300,000 ms. The product is computed in int, so a very
            // large minute value would overflow before it is widened to long.
            return binWidthMins * 60000;
        }

    }

}
