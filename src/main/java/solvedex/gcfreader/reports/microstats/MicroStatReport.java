/*
 * Registers stats by key, feeds each vehicle record to all of them and answers key lookups as
 * numbers. put adds a stat, turns a second registration of the same instance into an alias key and
 * registers a derived stat's parent too. accept builds an observation from each record with flags
 * taken from the context and passes it through each stat's direction, motorized and time gates.
 * Results are read after compute, through applyAsDouble, applyAsLong or applyAsInt and the export
 * methods, where a missing key reads as zero.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

public class MicroStatReport
        implements ToDoubleFunction<String>, ToLongFunction<String>, Consumer<VehicleRec> {
    protected final MicroStatContext context;

    public MicroStatTimekeeper getTimekeeper() {
        return context.timeKeeper;
    }

    public RawTrafficDataHeader getHeader() {
        return context.header;
    }

    public MicroStatContext getContext() {
        return context;
    }

    /**
     * stats maps each primary key to its stat holder; linkIDs maps alias keys to the primary key
     * of the holder that owns the same instance.
     */
    private final Map<String, MicroStatPlusKeys> stats = new HashMap<>();
    private final Map<String, String> linkIDs = new HashMap<>();

    protected MicroStatReport(RawTrafficDataHeader header) {
        this.context = new MicroStatContext(header);
    }

    public MicroStatContext.ExchangeTC getTCTreatment() {
        return context.treatTC;
    }

    public boolean containsKey(String key) {
        return stats.containsKey(key);
    }

    /**
     * Throws only when the key is already a primary key in stats.
     */
    public void put(String key, MicroStat stat) throws Exception {
        if (containsKey(key))
            throw new Exception("This report key exists " + key);
        // Lookup is by identity, so registering the same instance under a new key adds an alias
        // rather than a second holder, and the stat sees each observation once.
        MicroStatPlusKeys existing = get(stat);
        if (existing != null) {
            existing.links.add(key);
            linkIDs.put(key, existing.ID);
            return;
        }
        var mspk = new MicroStatPlusKeys(key, stat);
        stat.setContext(this.context);
        stats.put(key, mspk);
        // A derived stat's parent is registered under key + ".parent" when not yet present, e.g.
        // key "X" gives "X.parent"; the recursive put repeats this for a parent that is itself
        // derived.
        if (stat instanceof MicroStatDerived d) {
            MicroStatPlusKeys existingParent = get(d.parent);
            if (existingParent == null) put(key + ".parent", d.parent);
        }
    }

    @Override
    public void accept(VehicleRec v) {
        // The timekeeper is updated with each record's time before any stat sees the observation.
        MicroStatTimestamp time = new MicroStatTimestamp(v.getTime());
        context.timeKeeper.set(time);

        // TC treatment is applied first so the mobility, truck and TC filter checks all use the
        // treated value.
        int tc = context.treatTC.applyAsInt(v.getTCValue());
        MicroStatObservation obs = new MicroStatObservation(time, v, tc);
        obs.isMajorMobility = context.isMajorMobility(tc);
        obs.isTruck = context.isTruck(tc);
        obs.dir = context.getToDirection(v.channelID);
        // The speed is cast to int, which truncates, e.g. 49.7 is tested as 49.
        obs.passedSpeed = context.speedClassFilter().speed.test((int)v.getSpeedKph())
                && context.speedClassFilter().speedQC.test(v);
        obs.passedTC = context.speedClassFilter().TC.test(tc);

        boolean lastStatAccepted = false;
        // Every holder receives every observation; HashMap iteration gives no fixed order among
        // stats.
        for (MicroStatPlusKeys s : stats.values()) {
            lastStatAccepted = s.accept(obs);
        }
    }

    public void compute() {
        for (MicroStatPlusKeys s : stats.values()) {
            s.stat.compute();
        }
    }

    private MicroStatPlusKeys get(MicroStat stat) {
        for (MicroStatPlusKeys k : stats.values()) {
            if (k.stat == stat) return k;
        }
        return null;
    }


    /**
     * An alias resolves through linkIDs to its primary key; an unknown key gives null.
     */
    public MicroStat get(String key) {
        MicroStatPlusKeys ms = stats.get(key);
        if (ms != null) return ms.stat;
        String linkedID = linkIDs.get(key);
        if (linkedID != null) return get(linkedID);
        return null;
    }

    @Override
    public double applyAsDouble(String ID) {
        MicroStat stat = get(ID);
        // A missing key yields 0 instead of an exception.
        return stat != null ? stat.getAsDouble() : 0;
    }

    @Override
    public long applyAsLong(String ID) {
        MicroStat stat = get(ID);
        return stat != null ? stat.getAsLong() : 0;
    }

    public int applyAsInt(String ID) {
        MicroStat stat = get(ID);
        return stat != null ? stat.getAsInt() : 0;
    }

    static class MicroStatPlusKeys implements Comparable<MicroStatPlusKeys> {
        public final String ID;
        public final MicroStat stat;

        public MicroStatPlusKeys(String id, MicroStat s) {
            this.ID = id;
            this.stat = s;
        }

        /**
         * Gates short-circuit in order direction, motorized, time; stat.accept runs only when all
         * three pass.
         */
        public final boolean accept(MicroStatObservation obs) {
            if (stat.acceptDirection(obs)
                    && stat.acceptMotorized(obs)
                    && stat.acceptTime(obs))
                return stat.accept(obs);
            return false;
        }

        public final Set<String> links = new HashSet<>();

        @Override
        public int compareTo(MicroStatPlusKeys o) {
            // Ordering ignores case, so getStats lists "a" before "B".
            return ID.compareToIgnoreCase(o.ID);
        }

    }

    public List<MicroStatPlusKeys> getStats() {
        ArrayList<MicroStatPlusKeys> result = new ArrayList<>();
        result.addAll(stats.values());
        Collections.sort(result);
        return result;
    }

    public List<String[]> toStringArray() {
        List<String[]> result = new ArrayList<>();
        for (var f : getStats()) {
            // Each row holds the primary key, the stat name and its double value.
            result.add(new String[]{f.ID, f.stat.getName(), Double.toString(f.stat.getAsDouble())});
        }
        return result;
    }

    public List<String> toStrings(char DELIM) {
        List<String[]> lines = toStringArray();
        List<String> result = new ArrayList<>();
        for (String[] l : lines) {
            DelimitedFieldAppender line = new DelimitedFieldAppender(DELIM);
            for (String c : l) line.append(c);
            result.add(line.toString());
        }
        return result;
    }

}
