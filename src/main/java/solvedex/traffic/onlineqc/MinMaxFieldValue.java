package solvedex.traffic.onlineqc;

import solvedex.traffic.formats.TallyCountField;

/**
 * Running sum, minimum and maximum of one tally field; null values are skipped.
 */
public class MinMaxFieldValue {
    public final TallyCountField field;
    public double sum;
    public double min = Double.POSITIVE_INFINITY;
    public double max = Double.NEGATIVE_INFINITY;

    public MinMaxFieldValue(TallyCountField field) {
        this.field = field;
    }

    public void set(Number value) {
        if (value == null) return;
        double v = value.doubleValue();
        sum += v;
        if (v < min) min = v;
        if (v > max) max = v;
    }
}
