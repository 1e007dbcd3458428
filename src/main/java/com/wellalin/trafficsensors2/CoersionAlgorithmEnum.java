package com.wellalin.trafficsensors2;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

//possible coersion algorithms
public class CoersionAlgorithmEnum {
    /**
     * A has a single detection and B has none. Uses the previous cluster's speed
     * to insert the missing A and B detections of a typical car.
     */
    public static class A extends CoersionAlgorithm {

        public A() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            // Only SpeedMs[0] of the previous cluster is used here, as an absolute value, so its
            // sign never decides the test.
            double prevSpeed = Math.abs(context.metrics.previousCluster.SpeedMs[0]);
            return
                    cluster.A().size() == 1 &&
                            cluster.B().size() == 0 &&
                            context.isSpeedLikely(prevSpeed) &&
                            context.isClusterIDSafe(cluster.ID)
                    ;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            // A fresh RebuildMetrics is built each call; Td and Tc come only from the previous
            // speed and the configured car length.
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            metrics.setFromS_and_L(Math.abs(context.metrics.previousCluster.SpeedMs[0]), options.CAR_LENGTH_M.getAsDouble());

            cluster.insertEvent(cluster.A().firstTime() + metrics.Td, 0).wasAdded = true;
            cluster.insertEvent(cluster.A().firstTime() + metrics.Tc, 1).wasAdded = true;
            // B is empty before this method starts, so this line relies on B().firstTime() after
            // the insert on the line above has landed the B event at A0 + Tc.
            cluster.insertEvent(cluster.B().firstTime() + metrics.Td, 1).wasAdded = true;
        }

    }

    /**
     * B has a single detection and A has none. Uses the previous cluster's speed
     * to insert the missing B and A detections of a typical car.
     */
    public static class B extends CoersionAlgorithm {

        public B() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            // Mirror of A: SpeedMs[1] is used where A uses SpeedMs[0].
            double prevSpeed = Math.abs(context.metrics.previousCluster.SpeedMs[1]);
            return
                    cluster.B().size() == 1 &&
                            cluster.A().size() == 0 &&
                            context.isSpeedLikely(prevSpeed) &&
                            context.isClusterIDSafe(cluster.ID)
                    ;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            metrics.setFromS_and_L(Math.abs(context.metrics.previousCluster.SpeedMs[1]), options.CAR_LENGTH_M.getAsDouble());

            cluster.insertEvent(cluster.B().firstTime() + metrics.Td, 1).wasAdded = true;
            cluster.insertEvent(cluster.B().firstTime() + metrics.Tc, 0).wasAdded = true;
            // A is empty before this method starts, so this line relies on A().firstTime() after
            // the insert above has placed the A event at B0 + Tc.
            cluster.insertEvent(cluster.A().firstTime() + metrics.Td, 0).wasAdded = true;
        }

    }

    /**
     * A has two detections and B has none. If the speed derived from the A passage time is likely,
     * the two B detections are inserted either ahead of or behind the A ones.
     */
    public static class AA extends CoersionAlgorithm {

        public AA() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.matchesSequence(0, 0)) {
                DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
                // The speed is derived from the A passage time with the car length taken as given,
                // so the test holds only if that derived speed is likely.
                metrics.setFromTd_and_L(cluster.A().passageTime(), options.CAR_LENGTH_M.getAsDouble());
                return context.isSpeedLikely(metrics.S) && context.isClusterIDSafe(cluster.ID);
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            // The same metrics as in test are rebuilt here, because test keeps no state between
            // the two calls.
            metrics.setFromTd_and_L(cluster.A().passageTime(), options.CAR_LENGTH_M.getAsDouble());

            // direction is unknown, so alternate by cluster ID
            boolean AHEAD_OR_BEHIND = cluster.ID % 2 == 0;

            // An even ID puts the B events Tc after each A event and an odd ID puts them Tc
            // before, so the choice is repeatable for one cluster.
            if (AHEAD_OR_BEHIND) {
                cluster.insertEvent(cluster.A().firstTime() + metrics.Tc, 1).wasAdded = true;
                cluster.insertEvent(cluster.A().lastTime() + metrics.Tc, 1).wasAdded = true;
            } else {
                cluster.insertEvent(cluster.A().firstTime() - metrics.Tc, 1).wasAdded = true;
                cluster.insertEvent(cluster.A().lastTime() - metrics.Tc, 1).wasAdded = true;
            }
        }

    }

    /**
     * B has two detections and A has none. If the speed derived from the B passage time is likely,
     * the two A detections are inserted either ahead of or behind the B ones.
     */
    public static class BB extends CoersionAlgorithm {

        public BB() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.matchesSequence(1, 1)) {
                DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
                // Mirror of AA, using the B passage time.
                metrics.setFromTd_and_L(cluster.B().passageTime(), options.CAR_LENGTH_M.getAsDouble());
                return context.isSpeedLikely(metrics.S) && context.isClusterIDSafe(cluster.ID);
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            metrics.setFromTd_and_L(cluster.B().passageTime(), options.CAR_LENGTH_M.getAsDouble());

            // direction is unknown, so alternate by cluster ID
            boolean AHEAD_OR_BEHIND = cluster.ID % 2 == 0;

            // An even ID puts the A events Tc after each B event and an odd ID puts them Tc
            // before.
            if (AHEAD_OR_BEHIND) {
                cluster.insertEvent(cluster.B().firstTime() + metrics.Tc, 0).wasAdded = true;
                cluster.insertEvent(cluster.B().lastTime() + metrics.Tc, 0).wasAdded = true;
            } else {
                cluster.insertEvent(cluster.B().firstTime() - metrics.Tc, 0).wasAdded = true;
                cluster.insertEvent(cluster.B().lastTime() - metrics.Tc, 0).wasAdded = true;
            }
        }

    }

    /**
     * if A has one detection and B has one same axle. Such case will be fixed if the speed is likely.
     */
    public static class AB extends CoersionAlgorithm {

        public AB() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.matchesSequence(0, 1)) {
                // Negative when B fired before A; the speed from getSpeedMS then carries that sign
                // into isSpeedLikely.
                long timeToCrossMSecs = cluster.B().firstTime() - cluster.A().firstTime();
                double speedMS = options.SPACING.getSpeedMS(timeToCrossMSecs);
                if (context.isSpeedLikely(speedMS) && context.isClusterIDSafe(cluster.ID)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            long Tc = cluster.B().firstTime() - cluster.A().firstTime();
            // A gap of 5 or less is treated as too short to give a real speed, so Tc is rebuilt
            // from a speed instead.
            if (Tc <= 5) {
                //special case. use a previous if not available just use average vehicle speed
                double prevSpeed = Math.abs(context.metrics.previousCluster.SpeedMs[0]);
                if (context.isSpeedLikely(prevSpeed) && context.isClusterIDSafe(cluster.ID)) {
                    // The signed previous speed is used here, while only its absolute value is
                    // checked above.
                    Tc = options.SPACING.getMSecs(context.metrics.previousCluster.SpeedMs[0]);
                } else {
                    // Fallback of 18 m/s, which is 64.8 km/h, positive for the A before B
                    // direction.
                    Tc = options.SPACING.getMSecs(18);
                }
            }
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            metrics.setFromTc_and_L(Tc, options.CAR_LENGTH_M.getAsDouble());
            cluster.insertEvent(cluster.A().firstTime() + metrics.Td, 0).wasAdded = true;
            cluster.insertEvent(cluster.B().firstTime() + metrics.Td, 1).wasAdded = true;
        }

    }

    /**
     * if B has one detection and A has one same axle. Such case will be fixed if the speed is likely.
     */
    public static class BA extends CoersionAlgorithm {

        public BA() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.matchesSequence(1, 0)) {
                // Measured from B to A, the reverse of AB.
                long timeToCrossMSecs = cluster.A().firstTime() - cluster.B().firstTime();
                double speedMS = options.SPACING.getSpeedMS(timeToCrossMSecs);
                if (context.isSpeedLikely(speedMS) && context.isClusterIDSafe(cluster.ID)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            long Tc = cluster.A().firstTime() - cluster.B().firstTime();
            if (Tc <= 5) {
                //special case. use a previous if not available just use average vehicle speed
                double prevSpeed = Math.abs(context.metrics.previousCluster.SpeedMs[1]);
                if (context.isSpeedLikely(prevSpeed) && context.isClusterIDSafe(cluster.ID)) {
                    Tc = options.SPACING.getMSecs(context.metrics.previousCluster.SpeedMs[1]);
                } else {
                    // Fallback of -18 m/s; the negative sign marks the B before A direction, the
                    // mirror of the 18 in AB.
                    Tc = options.SPACING.getMSecs(-18);
                }
            }
            DetectionToVehicleAlgorithm.RebuildMetrics metrics = new DetectionToVehicleAlgorithm.RebuildMetrics(options.SPACING);
            metrics.setFromTc_and_L(Tc, options.CAR_LENGTH_M.getAsDouble());
            // The Td offsets are applied to both lines just as in AB; only the sign of Tc differs.
            cluster.insertEvent(cluster.A().firstTime() + metrics.Td, 0).wasAdded = true;
            cluster.insertEvent(cluster.B().firstTime() + metrics.Td, 1).wasAdded = true;
        }

    }

    /**
     * A has two events and B one. Inserts the missing B event before or after the existing one,
     * whichever gives the more plausible 2 axle vehicle.
     */
    public static class A2B1 extends CoersionAlgorithm {

        public A2B1() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.A().size() == 2 && cluster.B().size() == 1) {
                long atimediff = cluster.A().lastTime() - cluster.A().firstTime();
                long btimediff = Math.abs(cluster.B().firstTime() - cluster.A().firstTime());
                // Matches only while the A axle gap is under ten times the A to B gap. For
                // example, gaps of 300 and 40 give 300 < 400, so it matches.
                return atimediff < 10 * btimediff;
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            // The two candidate speeds come from the first and second A events paired with B0,
            // read from AxB_times.
            double ms1 = Math.abs(options.SPACING.getSpeedMS(cluster.AxB_times[0][0]));
            double ms2 = Math.abs(options.SPACING.getSpeedMS(cluster.AxB_times[1][0]));

            // The gap between the two A events is taken as the axle spacing for both candidates;
            // for example, 200 ms at 15 m/s gives 3 m.
            long timeDiff = cluster.A().allDetections(1).getTime() - cluster.A().firstTime();
            double len1 = (timeDiff / 1000D) * ms1;
            double len2 = (timeDiff / 1000D) * ms2;

            // Speeds are converted to km/h (times 3.6) before the 2 axle confidence lookup.
            double confidence1 = Det2VehConfidenceEnum.Of2Axle.get(ms1 * 3.6, len1);
            double confidence2 = Det2VehConfidenceEnum.Of2Axle.get(ms2 * 3.6, len2);

            // Ties go to the second branch, so the new B event is placed after B0.
            boolean add_1_or_2 = confidence2 > confidence1;

            long newTime = 0;
            if (add_1_or_2) {
                //add before btime 0
                newTime = cluster.B().firstTime() - timeDiff;
            } else {
                //add after btime 0
                newTime = cluster.B().firstTime() + timeDiff;
            }
            cluster.insertEvent(newTime, 1).wasAdded = true;

        }

    }

    /**
     * B has two events and A one. Inserts the missing A event before or after the existing one,
     * whichever gives the more plausible 2 axle vehicle.
     */
    public static class A1B2 extends CoersionAlgorithm {

        public A1B2() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (cluster.A().size() == 1 && cluster.B().size() == 2) {
                long btimediff = cluster.B().lastTime() - cluster.B().firstTime();
                long atimediff = Math.abs(cluster.A().firstTime() - cluster.B().firstTime());
                return btimediff < 10 * atimediff;
            }
            return false;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            //same approach as A2B1
            double ms1 = Math.abs(options.SPACING.getSpeedMS(cluster.AxB_times[0][0]));
            // The second candidate uses AxB_times[0][1], not [1][0] as in A2B1.
            double ms2 = Math.abs(options.SPACING.getSpeedMS(cluster.AxB_times[0][1]));

            long timeDiff = cluster.B().allDetections(1).getTime() - cluster.B().firstTime();
            double len1 = (timeDiff / 1000D) * ms1;
            double len2 = (timeDiff / 1000D) * ms2;

            double confidence1 = Det2VehConfidenceEnum.Of2Axle.get(ms1 * 3.6, len1);
            double confidence2 = Det2VehConfidenceEnum.Of2Axle.get(ms2 * 3.6, len2);

            boolean add_1_or_2 = confidence2 > confidence1;

            long newTime = 0;
            if (add_1_or_2) {
                //add before atime 0
                newTime = cluster.A().firstTime() - timeDiff;
            } else {
                //add after atime 0
                newTime = cluster.A().firstTime() + timeDiff;
            }
            cluster.insertEvent(newTime, 0).wasAdded = true;

        }

    }

    /**
     * Sequence A A B A B: if A0, A2 and the B events form a simple car, A1 is removed.
     */
    public static class AABAB extends CoersionAlgorithm {


        public AABAB() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (!cluster.matchesSequence(0, 0, 1, 0, 1)) {
                return false;
            }
            DetectorEventList A, B;
            A = new DetectorEventList(cluster, 0);
            B = new DetectorEventList(cluster, 1);
            // A1 is left out on purpose: only A0, A2 and both B events are offered to the simple
            // car match.
            A.allDetectionsAdd(cluster.A().allDetections(0));
            A.allDetectionsAdd(cluster.A().allDetections(2));
            B.allDetectionsAddAll(cluster.B().allDetections());

            BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> sp = PatternSimpleCar.match4DetectionsOnly(A, B);
            return sp != null;
        }

        @Override
        public void exec(DetectionCluster cluster) {
            //the simplest answer is that A1 is a GHOST event, and that we remove it, and let the determination logic figure this out

            cluster.A().allDetections(1).markForRemoval();
            cluster.cleanupRemovedDetections();
        }

    }

    /**
     * Sequence A A B A A B: inserts two B events using the A axle spacings.
     */
    public static class AABAAB extends CoersionAlgorithm {


        public AABAAB() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (!cluster.matchesSequence(0, 0, 1, 0, 0, 1)) {
                return false;
            }
            // The first A axle gap must exceed 50, so A0 and A1 close together do not count as two
            // axles.
            return    cluster.A().allDetections(1).getTime() - cluster.A().firstTime() > 50;

        }

        @Override
        public void exec(DetectionCluster cluster) {
            long addTime1 = cluster.A().allDetections(1).getTime() - cluster.A().firstTime();
            long addTime2 = cluster.A().allDetections(3).getTime() - cluster.A().allDetections(2).getTime();
            // Each new B event keeps the A axle gap, offset from the matching existing B event.
            long addBTime1 = cluster.B().firstTime() + addTime1;
            // B().allDetections(1) is read after the first insert, so it must still index the
            // original second B event for this offset to follow the A spacing.
            long addBTime2 = cluster.B().allDetections(1).getTime() + addTime2;
            cluster.insertEvent(addBTime1, 1).wasAdded = true;
            cluster.insertEvent(addBTime2, 1).wasAdded = true;
        }

    }

    /**
     * Sequence B B A B B A: inserts two A events using the B axle spacings.
     */
    public static class BBABBA extends CoersionAlgorithm {


        public BBABBA() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (!cluster.matchesSequence(1, 1, 0, 1, 1, 0)) {
                return false;
            }
            return    cluster.B().allDetections(1).getTime() - cluster.B().firstTime() > 50;

        }

        @Override
        public void exec(DetectionCluster cluster) {
            long addTime1 = cluster.B().allDetections(1).getTime() - cluster.B().firstTime();
            long addTime2 = cluster.B().allDetections(3).getTime() - cluster.B().allDetections(2).getTime();
            long addATime1 = cluster.A().firstTime() + addTime1;
            long addATime2 = cluster.A().allDetections(1).getTime() + addTime2;
            cluster.insertEvent(addATime1, 0).wasAdded = true;
            cluster.insertEvent(addATime2, 0).wasAdded = true;
        }

    }

    /**
     * Sequence A B B A B B: fixed the same way as BBABBA.
     */
    public static class ABBABB extends CoersionAlgorithm {


        public ABBABB() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (!cluster.matchesSequence(0, 1, 1, 0, 1, 1)) {
                return false;
            }
            return    cluster.B().allDetections(1).getTime() - cluster.B().firstTime() > 50;

        }

        @Override
        public void exec(DetectionCluster cluster) {
            //as BBABBA
            BBABBA delegate = new BBABBA();
            delegate.init(options, context);
            delegate.exec(cluster);
        }

    }


    /**
     * Sequence B A A B A A: fixed the same way as AABAAB.
     */
    public static class BAABAA extends CoersionAlgorithm {


        public BAABAA() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            if (!cluster.matchesSequence(1, 0, 0, 1, 0, 0)) {
                return false;
            }
            return    cluster.A().allDetections(1).getTime() - cluster.A().firstTime() > 50;

        }

        @Override
        public void exec(DetectionCluster cluster) {
            //as AABAAB
            AABAAB delegate = new AABAAB();
            delegate.init(options, context);
            delegate.exec(cluster);
        }

    }

    /**
     * Placeholder for fuzzy car classifications; never matches.
     */
    public static class FUZZYCAR extends CoersionAlgorithm {


        public FUZZYCAR() {
        }

        @Override
        public boolean test(DetectionCluster cluster) {
            return false;


        }

        @Override
        public void exec(DetectionCluster cluster) {
        }

    }

    /**
     * Abstract single fixer.
     */
    public static abstract class CoersionAlgorithm implements Predicate<DetectionCluster> {

        protected DetectionToVehicleAlgorithmOptions options;
        protected DetectionToVehicleAlgorithm.DetectionToVehicleAlgorithmContext context;

        protected void init(DetectionToVehicleAlgorithmOptions options, DetectionToVehicleAlgorithm.DetectionToVehicleAlgorithmContext context) {
            this.options = options;
            this.context = context;
        }

        public abstract void exec(DetectionCluster cluster);

        final public String name() {
            return this.getClass().getSimpleName();
        }
    }

    /**
     * Tries each algorithm in order and returns the first one that matched and was applied, or null.
     */
    public static CoersionAlgorithm fix(DetectionCluster cluster, DetectionToVehicleAlgorithmOptions options, DetectionToVehicleAlgorithm.DetectionToVehicleAlgorithmContext context) {

        // Coercion is needed only when a line has fewer than 2 events or the counts differ. Equal
        // counts of 2 or more leave the cluster unchanged.
        boolean shouldCoerce = false;
        if (cluster.A().size() < 2) shouldCoerce = true;
        if (cluster.B().size() < 2) shouldCoerce = true;
        if (cluster.A().size() != cluster.B().size()) shouldCoerce = true;

        if (!shouldCoerce) {
            return null;
        }

        // The order matters: the first algorithm whose test passes is the one applied, and none
        // after it are tried.
        CoersionAlgorithm result = null;
        result = testAndExec(cluster, options, context, new A());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new B());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new AA());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new BB());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new AB());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new BA());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new A2B1());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new A1B2());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new AABAB());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new AABAAB());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new BBABBA());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new ABBABB());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new BAABAA());
        if (result != null) return result;

        result = testAndExec(cluster, options, context, new FUZZYCAR());
        if (result != null) return result;

        return null;

    }

    private static CoersionAlgorithm testAndExec(DetectionCluster cluster, DetectionToVehicleAlgorithmOptions options, DetectionToVehicleAlgorithm.DetectionToVehicleAlgorithmContext context, CoersionAlgorithm e) {
        // init must run before test, because test reads options and context.
        e.init(options, context);
        if (e.test(cluster)) {
            e.exec(cluster);
            return e;
        }
        return null;
    }

}
