/*
 * Accumulates per-class vehicle counts into a running total and fixed sums over class ranges. Each
 * add call increases the existing fields rather than replacing them, so one instance can total
 * many tally records or other summaries.
 */
package solvedex.traffic.onlineqc.ncdot;

/**
 * Summary vehicle count detail from raw traffic data.
 *
 * This tracks totals needed to perform on-line/real-time QC checks.
 *
 */
public class SchemeFSuperClasses {
    /** Total and per super-class vehicle counts */
    public int total, MC, CAR, _2A4T, PV, BUS, SU, ST, MU, MT, ERR14, ERR15;

    public SchemeFSuperClasses() {}

    public SchemeFSuperClasses(int[] counts) {
        add(counts);
    }

    public void add(int[] counts) {
        int[] counts_14classes = new int[16]; // fixed size of 16 classes (0-15); extra incoming classes are ignored
        // Arrays shorter than 16 are padded with zeros, and longer ones are cut off after class
        // 15.
        int len = counts.length > counts_14classes.length ? counts_14classes.length : counts.length;
        System.arraycopy(counts, 0, counts_14classes, 0, len);
        // total includes index 0, which falls in no super-class, as well as classes 14 and 15.
        for (int c : counts_14classes) total += c;
        MC += counts_14classes[1];
        CAR += counts_14classes[2];
        _2A4T += counts_14classes[3];
        PV += counts_14classes[2] + counts_14classes[3];
        BUS += counts_14classes[4];
        SU += counts_14classes[4]+counts_14classes[5]+counts_14classes[6]+counts_14classes[7];
        ST += counts_14classes[8]+counts_14classes[9]+counts_14classes[10];
        // MU equals ST plus MT, and SU includes class 4, which BUS also counts; for example,
        // counts[8]=2 and counts[12]=3 give ST 2, MT 3 and MU 5.
        MU += counts_14classes[8]+counts_14classes[9]+counts_14classes[10]+counts_14classes[11]+counts_14classes[12]+counts_14classes[13];
        MT += counts_14classes[11]+counts_14classes[12]+counts_14classes[13];
        ERR14 += counts_14classes[14];
        ERR15 += counts_14classes[15];
    }

    public void add(SchemeFSuperClasses c) {
        this.total += c.total;
        this.MC += c.MC;
        this.CAR += c.CAR;
        this._2A4T += c._2A4T;
        this.PV += c.PV;
        this.BUS += c.BUS;
        this.SU += c.SU;
        this.ST += c.ST;
        this.MU += c.MU;
        this.MT += c.MT;
        this.ERR14 += c.ERR14;
        this.ERR15 += c.ERR15;
    }
}
