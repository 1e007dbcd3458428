/*
 * Builds predicates over VehicleRec records for export filtering, mostly from a string key plus a
 * string parameter. Each PredicateEnum constant parses its parameter and, where needed, reads the
 * RawTrafficDataHeader to construct one of the nested test classes. The static create methods look
 * a key up by constant name, and can also AND together every predicate built from a user parameter
 * set. Most tests compare one vehicle field against a threshold and keep no state, but
 * TestIdenticalTime remembers earlier records, so its answers depend on the order records arrive.
 * Further helpers build time-window, QC, car/truck and semi-trailer axle-pattern predicates.
 */
package solvedex.gcfreader.exports;

import solvedex.formats.reports.algorithms.MinMaxInteger;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.VehicleRecChannelPredicate;
import solvedex.traffic.formats.operators.VehicleRecDirectionPredicate;
import solvedex.traffic.formats.operators.VehicleRecQCPredicate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public class VehicleFilterFactory {

    /**
     * Each constant name is a key accepted by create(ID, ...) and is matched case-sensitively
     * through valueOf. The param argument is the raw string value. speedlimit and dir dereference
     * header, channel checks it for null, and the rest ignore it.
     */
    public static enum PredicateEnum implements VehicleRecPredicateFactory {
        all {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                boolean value = true;
                try {
                    // A null param throws inside toLowerCase and is caught, which leaves value
                    // true. Any string other than "true", in any case, gives false.
                    value = Boolean.parseBoolean(param.toLowerCase());
                } catch (Exception xx) {

                }
                return new AcceptAll(value);
            }
        },
        speedlimit {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                // The threshold starts at the nominal limit in kph taken from header.S, and param
                // is added as an offset. For example, a 60 kph limit with param "10" gives 70, so
                // only vehicles faster than 70 kph pass. A null or unparsable param leaves the
                // offset at zero.
                TestAboveSpeed result = new TestAboveSpeed();
                SpeedLimit sl = new SpeedLimit(header.S, EnumSpeedUnit.kph);
                result.value = sl.getNominalLimitKph();
                try {
                    result.value += Double.parseDouble(param);
                } catch (Exception x) {

                }
                return result;
            }
        },
        minspeed {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                TestMinSpeed result = new TestMinSpeed();
                // Unlike speedlimit, a null or non-numeric param throws here. The bulk
                // create(header, userParam) catches that and leaves this filter out.
                result.value = Double.parseDouble(param);
                return result;
            }
        },
        maxspeed {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                TestMaxSpeed result = new TestMaxSpeed();
                result.value = Double.parseDouble(param);
                return result;
            }
        },
        vclass {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestVClass(Integer.parseInt(param));
            }
        },
        naxles {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestNAxles(Integer.parseInt(param));
            }
        },
        minaxles {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestNAxlesMin(Integer.parseInt(param));
            }
        },
        minwbase {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestWBaseMin(Double.parseDouble(param));
            }
        },
        maxwbase {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestWBaseMax(Double.parseDouble(param));
            }
        },
        minmass {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestMassMin(Double.parseDouble(param));
            }
        },
        minheadway {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new TestHeadwayMin(Double.parseDouble(param));
            }
        },
        minvclass {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                TestVClassMin result = new TestVClassMin();
                result.value = Integer.parseInt(param);
                return result;
            }
        },
        maxvclass {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                TestVClassMax result = new TestVClassMax();
                result.value = Integer.parseInt(param);
                return result;
            }
        },
        date {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                // A null param yields no predicate, and the bulk create skips it rather than
                // AND-ing it in.
                if (param == null) {
                    return null;
                }
                TestDateRange result = new TestDateRange();
                long date = 0;
                try {
                    // Only the first ten characters are parsed as an ISO-8601 date, so a shorter
                    // param throws from substring.
                    date = RawFmtUtils.ISO8601_DATEONLY().parse(param.substring(0, 10)).getTime();
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                // With at least 13 characters, characters 11-12 are read as an hour, so ten date
                // characters followed by "T08" select 08:00 up to 09:00. Anything shorter selects
                // the whole day.
                if (param.length() >= 13) {
                    result.setOneHour(date, Integer.parseInt(param.substring(11, 13)));
                } else {
                    result.setOneDay(date);
                }

                return result;
            }
        },
        dir {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                if (param == null) {
                    return null;
                }
                // The direction name is lowercased before ChannelDirEnum.valueOf, so only
                // lowercase constant names can match. An unknown name throws
                // IllegalArgumentException.
                return new VehicleRecDirectionPredicate(header.S, ChannelDirEnum.valueOf(param.toLowerCase()));
            }
        },
        channel {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                int channelID = Integer.parseInt(param);
                // When the header knows this channel, the predicate is built from its ChannelData.
                // Otherwise, including when header is null, it falls back to the bare channel ID.
                if (header != null) {
                    ChannelData cd = header.getChannel(channelID);
                    if (cd != null) {
                        return new VehicleRecChannelPredicate(cd);
                    }
                }
                return new VehicleRecChannelPredicate(channelID);
            }
        },
        fiveaxlesemi {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new FiveAxleSemi();
            }
        },
        sixaxlesemi {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                return new SixAxleSemi();
            }
        },
        sametime {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                // The param is the tolerance in milliseconds. Null means 0, so only a time exactly
                // equal to the previous record on the same channel passes.
                return new TestIdenticalTime(param != null ? Long.parseLong(param) : 0);
            }
        },
        hours7to19 {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                boolean value = true;
                try {
                    value = Boolean.parseBoolean(param.toLowerCase());
                } catch (Exception xx) {

                }
                AcceptHours result = new AcceptHours();
                // All 24 hours are first set to the opposite of value, then hours 7 to 18 are set
                // to value. So "true" accepts only 07:00-18:59 and "false" accepts every other
                // hour.
                result.setAll(!value);
                result.set(7, 19, value);// 7:00 - 18:59
                return result;
            }
        },
        hours6to18 {
            @Override
            public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header) {
                boolean value = true;
                try {
                    value = Boolean.parseBoolean(param.toLowerCase());
                } catch (Exception xx) {

                }
                AcceptHours result = new AcceptHours();
                // Same inversion pattern, covering hours 6 to 17.
                result.setAll(!value);
                result.set(6, 18, value);// 6:00 - 17:59
                return result;
            }
        };
    }

    /**
     * Subclasses compare getValue against the public, mutable threshold value. The factory
     * constants assign it either through a constructor or directly after construction.
     */
    abstract static class TestDoublePredicate implements Predicate<VehicleRec> {

        public double value;

        protected abstract double getValue(VehicleRec v);
    }

    abstract static class TestIntegerPredicate implements Predicate<VehicleRec> {

        public int value;
    }

    static class TestMinSpeed extends TestDoublePredicate {

        @Override
        protected double getValue(VehicleRec v) {
            return v.getSpeedKph();
        }

        @Override
        public boolean test(VehicleRec t) {
            return getValue(t) >= value;
        }

        public @Override
        String toString() {
            return "Speed >= " + value + " kph";
        }
    }

    /**
     * The upper bound is exclusive. A vehicle at exactly value kph fails here but passes
     * TestMinSpeed with the same value, so the two split speeds without overlap.
     */
    static class TestMaxSpeed extends TestDoublePredicate {

        @Override
        protected double getValue(VehicleRec v) {
            return v.getSpeedKph();
        }

        @Override
        public boolean test(VehicleRec t) {
            return getValue(t) < value;
        }
    }

    static class TestAboveSpeed extends TestDoublePredicate {

        @Override
        protected double getValue(VehicleRec v) {
            return v.getSpeedKph();
        }

        @Override
        public boolean test(VehicleRec t) {
            // Strictly greater, so a vehicle at exactly the threshold does not count as above it.
            return getValue(t) > value;
        }
    }

    static class TestNAxles extends TestIntegerPredicate {

        TestNAxles(int value) {
            this.value = value;
        }

        public boolean test(VehicleRec t) {
            return t.naxles() == value;
        }

        public @Override
        String toString() {
            return "Axles = " + value;
        }
    }

    static class TestNAxlesMin extends TestIntegerPredicate {

        TestNAxlesMin(int value) {
            this.value = value;
        }

        public boolean test(VehicleRec t) {
            return t.naxles() >= value;
        }

        public @Override
        String toString() {
            return "Axles >= " + value;
        }
    }

    static class TestWBaseMin extends TestDoublePredicate {

        TestWBaseMin(double value) {
            this.value = value;
        }

        protected double getValue(VehicleRec v) {
            // The wheelbase comes through VehicleFieldsEnum as a Number and is converted to double
            // for the comparison.
            return VehicleFieldsEnum.wbase.getNumber(v).doubleValue();
        }

        public boolean test(VehicleRec t) {
            return getValue(t) >= value;
        }

        public @Override
        String toString() {
            return "Wbase >= " + value + " m";
        }
    }

    static class TestWBaseMax extends TestDoublePredicate {

        TestWBaseMax(double value) {
            this.value = value;
        }

        protected double getValue(VehicleRec v) {
            return VehicleFieldsEnum.wbase.getNumber(v).doubleValue();
        }

        public boolean test(VehicleRec t) {
            // Exclusive bound, which pairs with TestWBaseMin's inclusive one.
            return getValue(t) < value;
        }

        public @Override
        String toString() {
            return "Wbase < " + value + " m";
        }
    }

    static class TestIdenticalTime implements Predicate<VehicleRec> {

        /**
         * Holds the last seen time per channel ID. It gains one entry per distinct channel and is
         * never cleared, so one instance serves a single ordered pass over records.
         */
        private final Map<Integer, Long> lastTimeByChannel = new HashMap<>();
        private final long toleranceMSecs;

        public TestIdenticalTime() {
            this(0);
        }

        public TestIdenticalTime(long t) {
            toleranceMSecs = t;
        }

        @Override
        public boolean test(VehicleRec t) {
            // The first record on a channel compares against 0. Its diff is therefore its full
            // time, and it passes only if that time is within the tolerance.
            Long lastTime = lastTimeByChannel.get(t.channelID);
            if (lastTime == null) {
                lastTime = 0L;
            }
            long diff = Math.abs(t.getTime() - lastTime);
            // The time is stored before returning, so each record is compared with its immediate
            // predecessor on the channel whether or not that predecessor passed. For example, with
            // tolerance 500, times 10000 then 10300 give a diff of 300, so the second passes.
            lastTimeByChannel.put(t.channelID, t.getTime());
            return diff <= toleranceMSecs;
        }

        public @Override
        String toString() {
            if (toleranceMSecs <= 0) {
                return "Same Times";
            } else {
                return "Vehicles Following < " + toleranceMSecs;
            }
        }
    }

    static class TestMassMin extends TestDoublePredicate {

        TestMassMin(double value) {
            this.value = value;
        }

        protected double getValue(VehicleRec v) {
            return VehicleFieldsEnum.mass.getNumber(v).doubleValue();
        }

        public boolean test(VehicleRec t) {
            return getValue(t) >= value;
        }

        public @Override
        String toString() {
            // The cast truncates the threshold for display only; test still uses the full double.
            return "Mass >= " + (int) value + " kg";
        }
    }

    static class TestHeadwayMin extends TestDoublePredicate {

        TestHeadwayMin(double mseconds) {
            value = mseconds;
        }

        protected double getValue(VehicleRec v) {
            return VehicleFieldsEnum.headway.getNumber(v).doubleValue();
        }

        public boolean test(VehicleRec t) {
            // Accepts headways strictly below value, matching the "Headway <" label. The value is
            // in milliseconds as given to the constructor.
            return getValue(t) < value;
        }

        public @Override
        String toString() {
            return "Headway < " + (int) value + " msecs";
        }
    }

    static class TestVClass extends TestIntegerPredicate {

        TestVClass(int value) {
            this.value = value;
        }

        public boolean test(VehicleRec t) {
            return t.getTCValue() == value;
        }

        public @Override
        String toString() {
            return "Class " + value;
        }
    }

    static class TestVClassMin extends TestIntegerPredicate {

        public boolean test(VehicleRec t) {
            // Inclusive lower class bound; TestVClassMax below is the inclusive upper counterpart.
            return t.getTCValue() >= value;
        }
    }

    static class TestVClassMax extends TestIntegerPredicate {

        public boolean test(VehicleRec t) {
            return t.getTCValue() <= value;
        }
    }

    public static class TimeframePredicate extends Timeframe implements Predicate<TimedObject> {

        @Override
        public boolean test(TimedObject t) {
            // The start is inclusive and the end exclusive. A missing start or end leaves that
            // side open.
            if (hasStartTime() && t.getTime() < super.getStartTime()) {
                return false;
            }
            if (hasEndTime() && t.getTime() >= super.getEndTime()) {
                return false;
            }
            return true;
        }

        /**
         * Copies each Timeframe into a predicate, with the label copied explicitly, and ORs them
         * in iteration order. An empty iterable returns null rather than a predicate.
         */
        public static Predicate<TimedObject> createOr(Iterable<Timeframe> timeFrames) {
            Predicate<TimedObject> result = null;
            for (Timeframe tf : timeFrames) {
                TimeframePredicate newPred = new TimeframePredicate();
                newPred.copyFrom(tf);
                newPred.label = tf.label;
                if (result == null) {
                    result = newPred;
                } else {
                    result = result.or(newPred);
                }
            }
            return result;
        }
    }

    public static class TestDateRange implements Predicate<VehicleRec> {

        /**
         * Half-open millisecond range [min, max). Both are 0 until a set method runs, so a fresh
         * instance accepts nothing.
         */
        private long min, max;

        @Override
        public boolean test(VehicleRec t) {
            return t.getTime() >= min && t.getTime() < max;
        }

        public void setDays(long date, int days) {
            // min is the time of the calendar that RawFmtUtils.trimDay returns for date. The end
            // is found by adding calendar days, so the span follows calendar days rather than a
            // fixed count of milliseconds.
            GregorianCalendar gc = RawFmtUtils.trimDay(date);
            min = gc.getTimeInMillis();
            gc.add(Calendar.DATE, days);
            max = gc.getTimeInMillis();
        }

        public void setOneDay(long date) {
            setDays(date, 1);
        }

        public void setOneHour(long date, int hourOfDay) {
            GregorianCalendar gc = RawFmtUtils.trimDay(date);
            // hourOfDay replaces the hour field, so the range covers that single hour on the
            // trimmed day.
            gc.set(Calendar.HOUR_OF_DAY, hourOfDay);
            min = gc.getTimeInMillis();
            gc.add(Calendar.HOUR_OF_DAY, 1);
            max = gc.getTimeInMillis();
        }
    }

    public static class AcceptHours implements Predicate<VehicleRec> {

        /**
         * Indexed by hour of day, 0-23. It is public so callers can toggle individual hours
         * directly.
         */
        public final boolean[] hours = new boolean[24];

        /**
         * Half-open, so set(7, 19, v) writes hours 7 through 18. Bounds outside 0-24 throw
         * ArrayIndexOutOfBoundsException.
         */
        public void set(int hourFromInc, int hourToExc, boolean value) {
            for (int h = hourFromInc; h < hourToExc; h++) {
                hours[h] = value;
            }
        }

        public void setAll(boolean value) {
            for (int h = 0; h < hours.length; h++) {
                hours[h] = value;
            }
        }

        @Override
        public boolean test(VehicleRec v) {
            // The hour comes from RawFmtUtils.getHour on the record time and indexes the table
            // directly.
            int hod = RawFmtUtils.getHour(v.getTime());
            return hours[hod];
        }
    }

    static class AcceptAll implements Predicate<VehicleRec> {

        private final boolean value;

        AcceptAll(boolean v) {
            value = v;
        }

        @Override
        public boolean test(VehicleRec veh) {
            return value;
        }

        public @Override
        String toString() {
            return (value ? "All" : "No") + " vehicles";
        }
    }

    /**
     * Cars are the complement of the counter: a vehicle passes when its classification value is
     * not counted.
     */
    public static class DetectCarFromTC implements Predicate<VehicleRec> {

        private SpecialClassificationCounter tcTruck;

        /**
         *
         * @param tcTruck counts the truck classes; vehicles it does not count are cars.
         */
        public DetectCarFromTC(SpecialClassificationCounter tcTruck) {
            this.tcTruck = tcTruck;
        }

        public boolean test(VehicleRec t) {
            return !tcTruck.isCounted(t.getTCValue());
        }
    }

    /**
     * Inherits the test unchanged, so classes counted by the counter given here are rejected, just
     * as in the parent.
     */
    public static class DetectCarFromTL extends DetectCarFromTC {

        public DetectCarFromTL(SpecialClassificationCounter tlCar) {
            super(tlCar);
        }
    }

    public static class DetectTruckFromWbaseOrNaxles implements Predicate<VehicleRec> {

        private final TestWBaseMin min_wbase;
        private final TestNAxlesMin min_naxles;

        public DetectTruckFromWbaseOrNaxles(double min_wbase, int min_naxles) {
            this.min_wbase = new TestWBaseMin(min_wbase);
            this.min_naxles = new TestNAxlesMin(min_naxles);
        }

        @Override
        public boolean test(VehicleRec t) {
            // Truck if either threshold is met: wheelbase at least min_wbase, or axle count at
            // least min_naxles.
            return min_wbase.test(t) || min_naxles.test(t);
        }
    }

    /**
     * Car if the length is strictly below the distance from getCompareDist, which subclasses can
     * vary per channel.
     */
    public static class DetectCarFromMaxLength extends TestDoublePredicate {

        public DetectCarFromMaxLength(double m) {
            value = m;
        }

        @Override
        protected double getValue(VehicleRec v) {
            return v.lengthMeters;
        }

        protected double getCompareDist(int channelID) {
            return value;
        }

        @Override
        public boolean test(VehicleRec vr) {
            return getValue(vr) < getCompareDist(vr.channelID);
        }
    }

    public static class DetectCarFromMaxLengthPerChannel extends DetectCarFromMaxLength {

        private final Map<Integer, Double> channelValues;

        public DetectCarFromMaxLengthPerChannel(Map<Integer, Double> channelValues) {
            // The base value is 0, so a channel missing from the map compares its length against
            // 0.
            super(0);
            this.channelValues = channelValues;
        }

        @Override
        protected double getCompareDist(int channelID) {
            Double result = channelValues.get(channelID);
            if (result != null) {
                return result;
            }
            return super.getCompareDist(channelID);
        }
    }

    public interface VehicleRecPredicateFactory {

        public Predicate<VehicleRec> create(String param, RawTrafficDataHeader header);
    }

    /**
     * Throws IllegalArgumentException when ID names no PredicateEnum constant, along with whatever
     * the chosen constant throws for param.
     */
    public static Predicate<VehicleRec> create(String ID, String param, RawTrafficDataHeader header) {
        return PredicateEnum.valueOf(ID).create(param, header);
    }

    /**
     * Combines every named value with AND, in the order getNames yields them. Names that throw or
     * yield null are skipped silently. A null result therefore means no filter was built, which is
     * also what an empty parameter set returns.
     */
    public static Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userParam) {
        if (userParam.numberOfNamedValues() == 0) {
            return null;
        }
        Predicate<VehicleRec> result = null;
        for (String ID : userParam.getNames()) {
            Predicate<VehicleRec> nextValue = null;
            try {
                nextValue = create(ID, userParam.getNamedValue(ID), header);
                if (nextValue != null) {
                    if (result == null) {
                        result = nextValue;
                    } else {
                        result = result.and(nextValue);
                    }
                }
            } catch (Exception xx) {
            }
        }
        return result;
    }

    public static Predicate<VehicleRec> createTimeframe(List<Timeframe> tf, boolean includeOrExclude) {
        // true keeps records inside any of the timeframes; false keeps those outside all of them.
        return includeOrExclude ? new IncludeTimeframe(tf) : new ExcludeTimeframe(tf);
    }

    public static Predicate<VehicleRec> createQC(int min, int max) {
        return new VehicleRecQCPredicate(min, max);
    }

    public static VehicleRecQCPredicate createQC() {
        return new VehicleRecQCPredicate();
    }

    static class IncludeTimeframe implements Predicate<VehicleRec> {

        private final List<Timeframe> tfs;

        IncludeTimeframe(List<Timeframe> tf) {
            tfs = tf;
        }

        @Override
        public boolean test(VehicleRec t) {
            // Matches when any timeframe contains the time. An empty list matches nothing, so
            // ExcludeTimeframe then accepts everything.
            for (Timeframe tf : tfs) {
                if (tf.isBetween(t.getTime())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ExcludeTimeframe implements Predicate<VehicleRec> {

        private IncludeTimeframe tf;

        ExcludeTimeframe(List<Timeframe> tf) {
            this.tf = new IncludeTimeframe(tf);
        }

        @Override
        public boolean test(VehicleRec t) {
            return !tf.test(t);
        }
    }

    public static Predicate<VehicleRec> acceptAll() {
        try {
            // Passes "true" with a null header, which the all constant never reads.
            return PredicateEnum.all.create("true", null);
        } catch (Exception xx) {
            return null;
        }
    }

    /**
     * Matches semi-trailer axle layouts by axle count and spacings. The spacing (aspaceMeters) at
     * index 1 must be at least 2, at index 2 at most 2.5, and at index 3 at least 4. Subclasses
     * add further checks through otherTest.
     */
    public abstract static class Abstract_1_2_X_Semi implements Predicate<VehicleRec> {

        private final int naxles;

        Abstract_1_2_X_Semi(int naxles) {
            this.naxles = naxles;
        }

        @Override
        public boolean test(VehicleRec t) {
            // Checked first so that the fixed indices 1-3 below exist, given the subclass counts
            // of 5 and 6.
            if (t.axles.size() != naxles) {
                return false;
            }
            if (t.axles.get(1).aspaceMeters < 2) {
                return false;
            }
            if (t.axles.get(2).aspaceMeters > 2.5) {
                return false;
            }
            if (t.axles.get(3).aspaceMeters < 4) {
                return false;
            }
            return otherTest(t);
        }

        public boolean otherTest(VehicleRec t) {
            return true;
        }
    }

    public static class FiveAxleSemi extends Abstract_1_2_X_Semi {

        public FiveAxleSemi() {
            super(5);
        }
    }

    public static class SixAxleSemi extends Abstract_1_2_X_Semi {

        public SixAxleSemi() {
            super(6);
        }

        public @Override
        boolean otherTest(VehicleRec t) {
            // Index 4 is present because the count check already required six axles.
            return t.axles.get(4).aspaceMeters < 3;
        }
    }

    public static class FiveOrSixAxleSemi implements Predicate<VehicleRec> {

        private FiveAxleSemi five = new FiveAxleSemi();
        private SixAxleSemi six = new SixAxleSemi();

        @Override
        public boolean test(VehicleRec t) {
            // Accepts a record that fits either layout; at most one can match, since their axle
            // counts differ.
            return five.test(t) || six.test(t);
        }
    }

    public static class SpeedAndClassFilter implements Predicate<VehicleRec> {

        public final MinMaxInteger speed;
        public final VehicleRecQCPredicate speedQC;
        public final PreventMaxVehClass TC;

        public SpeedAndClassFilter(int minKph, int maxKph, int maxVC) {
            speed = new MinMaxInteger(minKph, maxKph);
            TC = new PreventMaxVehClass(maxVC);
            speedQC = VehicleFilterFactory.createQC();
        }

        /**
         * Copies all three parts in place, so the final fields keep their identity and anyone
         * holding them sees the new settings.
         */
        public void setFrom(SpeedAndClassFilter other) {
            speed.setFrom(other.speed);
            speedQC.setFrom(other.speedQC);
            TC.setFrom(other.TC);
        }

        @Override
        public boolean test(VehicleRec veh) {
            // Speed is floored before the integer range test; for example, 59.7 kph is tested as
            // 59.
            if (!speed.test((int) Math.floor(veh.getSpeedKph()))) {
                return false;
            }
            // A maximum class of 0 or below disables the class check entirely.
            if (TC.maxAllowedTC > 0) {
                if (!TC.test(veh.getTCValue())) {
                    return false;
                }
            }
            return true;
        }

        public static SpeedAndClassFilter acceptAll() {
            // Speed range 0-200 kph with a class limit of 10000.
            return new SpeedAndClassFilter(0, 200, 10000);
        }
    }

    public static class PreventMaxVehClass implements IntPredicate {

        public int maxAllowedTC;

        public PreventMaxVehClass(int maxTC) {
            maxAllowedTC = maxTC;
        }

        public void setFrom(PreventMaxVehClass other) {
            maxAllowedTC = other.maxAllowedTC;
        }

        @Override
        public boolean test(int TC) {
            // Inclusive: a class equal to maxAllowedTC passes.
            return TC <= maxAllowedTC;
        }
    }
}
