/*
 * Groups license plate events by axle count from 1 to 19. It gives each non-empty group an
 * accuracy equal to its share of all the events passed in, plus the wheelbase average and, for
 * more than two events, the standard deviation from GeneralStats. It then sorts the groups by
 * accuracy, highest first. Events with 20 or more axles are dropped but still count in the
 * denominator: with 10 events, of which 6 have 2 axles, 3 have 3 and 1 has 25, the accuracies are
 * 0.6 and 0.3.
 */
package solvedex.gcod;

import com.vaultagemedia.math.GeneralStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class LicensePlateAccuracyComputer implements Function<Collection<LicensePlateEvent>, LicensePlateAccuracyComputer.LicensePlateAccuracyComputerResult> {
    public static class LicensePlateAccuracyComputerResult {
        public List<VehicleLicensePlateResult> items = new ArrayList<>();

        /**
         * Throws when no group was filled, for example on empty input.
         */
        public VehicleLicensePlateResult best() {
            return items.get(0);
        }
    }
    public static class VehicleLicensePlateResult implements Comparable<VehicleLicensePlateResult> {
        public double accuracy;
        public final List<LicensePlateEvent> events;
        public final int naxles;
        public Double WBase_Avg;
        /**
         * Stays null when the group has two or fewer events.
         */
        public Double WBase_StdDev;

        VehicleLicensePlateResult(int naxles) {
            this.naxles = naxles;
            this.events = new ArrayList<>();
        }

        public int getCount() {
            return events.size();
        }

        public Double getWBaseAvg() {
            return WBase_Avg;
        }

        public Double getWBaseStdDev() {
            return WBase_StdDev;
        }

        /**
         * so can be ordered most likely first
         */
        @Override
        public int compareTo(VehicleLicensePlateResult o) {
            // Arguments are reversed so that higher accuracy sorts first.
            return Double.compare(o.accuracy, this.accuracy);
        }
    }

    @Override
    public LicensePlateAccuracyComputerResult apply(Collection<LicensePlateEvent> events) {
        VehicleLicensePlateResult[] byAxleCount = new VehicleLicensePlateResult[20];
        for (int naxles=1; naxles<byAxleCount.length; naxles++)
            byAxleCount[naxles] = new VehicleLicensePlateResult(naxles);

        for (LicensePlateEvent lpe : events) {
            // An axle count of 0 reaches the unfilled slot 0 and throws, and a negative count
            // throws an index exception.
            if (lpe.getNaxles() < byAxleCount.length)
                byAxleCount[lpe.getNaxles()].events.add(lpe);
        }

        LicensePlateAccuracyComputerResult result = new LicensePlateAccuracyComputerResult();
        for (int naxles=1; naxles<byAxleCount.length; naxles++) {
            if (byAxleCount[naxles].getCount() > 0) {
                byAxleCount[naxles].accuracy = (double) byAxleCount[naxles].getCount() / (double) events.size();
                result.items.add(byAxleCount[naxles]);

                if (byAxleCount[naxles].events.size() > 0) {
                    double[] values = new double[byAxleCount[naxles].events.size()];
                    for (int i = 0; i < byAxleCount[naxles].events.size(); i++)
                        values[i] = byAxleCount[naxles].events.get(i).getWbase();
                    double[] STATS = GeneralStats.generalStats(values);
                    byAxleCount[naxles].WBase_Avg = STATS[GeneralStats.INDEX.AVG.ordinal()];
                    if (values.length > 2)
                        byAxleCount[naxles].WBase_StdDev = STATS[GeneralStats.INDEX.STDDEV.ordinal()];
                }
            }
        }

        Collections.sort(result.items);
        return result;
    }
}
