/*
 * Tallies vehicle observations that passed the TC check into 24 hourly buckets, and keeps a second
 * set of buckets for those whose TC value is one of the configured values. accept is the only
 * writer of both arrays; getAsDouble, getTotal and getHourVClass sum them. VCLASSPCT and
 * VCLASSPERIOD read this parent each time they are asked, so they reflect every observation
 * accepted up to that moment. VCLASSAttributeEnum turns tag properties into one of these stats.
 */
package solvedex.gcfreader.reports.microstats;

public class VCLASS extends MicroStat{
    /**
     * Every accepted observation, bucketed by time.HOD(); that value must lie in 0..23 to index
     * these 24 slots.
     */
    private final MobilityCount[] countPerHour;
    /**
     * Subset of countPerHour whose TC value is listed in tcValues; a matching observation is
     * counted in both arrays.
     */
    private final MobilityCount[] vclassPerHour;
    
    public final int[] tcValues; 
    /**
     * Created in the field initializer with this, before the constructor body runs; forPCT hands
     * out this one shared instance.
     */
    private VCLASSPCT pct = new VCLASSPCT(this);

    public VCLASS(int...tc) {
        tcValues = tc;
        countPerHour = new MobilityCount[24];
        vclassPerHour = new MobilityCount[24];
        for (int h = 0; h < countPerHour.length; h ++) {
            countPerHour[h] = new MobilityCount();
            vclassPerHour[h] = new MobilityCount();
        }
    }

    private boolean matchTC(int tcValue) {
        for (int i = 0; i < tcValues.length; i ++) {
            if (tcValues[i] == tcValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Observations that failed the TC check are ignored entirely; the rest count toward the total,
     * and true is returned only when the TC value matches.
     */
    @Override
    public boolean accept(MicroStatObservation vehicle) {
        if (!vehicle.passedTC) {
            return false;
        }
        countPerHour[vehicle.time.HOD()].inc(vehicle);
        if (matchTC(vehicle.getTCValue())) {
            vclassPerHour[vehicle.time.HOD()].inc(vehicle);
            return true;
        }
        return false;
    }

    @Override
    public double getAsDouble() {
        double result = 0;
        for (MobilityCount vclass: vclassPerHour) {
            result += vclass.total();
        }
        return result;
    }

    public double getTotal() {
        double result = 0;
        for (MobilityCount m: countPerHour) {
            result += m.total();
        }
        return result;
    }

    public double getHourVClass(int fromHour, int toHourExcl) {
        double result = 0;
        for (int hour = fromHour; hour < toHourExcl; hour ++) {
            result += getHourVClass(hour);
        }
        return result;
    }

    public double getHourVClass(int hour) {
        return vclassPerHour[hour].total();
    }

    /**
     * Share of matching observations among all those counted: 30 matching out of 120 gives 0.25. A
     * zero total returns 0 rather than dividing by zero.
     */
    protected double getFraction() {

        double count = getAsDouble();
        double total = getTotal();

        if (total == 0) {
            return 0;
        }

        return count/total;
    }

    public VCLASSPCT forPCT() {
        return pct;
    }

    /**
     * Returns a new view on each call; from is inclusive and to exclusive, so (7, 9) sums hours 7
     * and 8.
     */
    public VCLASSPERIOD forHourPeriod(int fromHour, int toHourExcl) {
        return new VCLASSPERIOD(this, fromHour, toHourExcl);
    }

    public static class VCLASSPERIOD extends MicroStatDerived<VCLASS> {
        public final int fromHour;
        public final int toHourExcl;

        protected VCLASSPERIOD(VCLASS parent, int fromHour, int toHour) {
            super(parent);
            this.fromHour = fromHour;
            this.toHourExcl = toHour;
        }

        @Override
        public double getAsDouble() {
            return parent.getHourVClass(fromHour, toHourExcl);
        }
    }

    /**
     * Gets a stat out of this
     */
    public enum VCLASSAttributeEnum {
        count {
            @Override
            public MicroStat createFrom(VCLASS parent, MicroStatTagProperties props) {
                return parent;
            }
        },
        hourperiod {
            @Override
            public MicroStat createFrom(VCLASS parent, MicroStatTagProperties props) {
                // With only "from" set, "to" defaults to the next hour, so from=7 selects hour 7
                // alone.
                int fromHour = props.getInt("from", -1);
                int toHourExcl = props.getInt("to", fromHour + 1);
                
                return parent.forHourPeriod(fromHour, toHourExcl);
            }
        },
        pct {
            @Override
            public MicroStat createFrom(VCLASS parent, MicroStatTagProperties props) {
                return parent.forPCT();
            }
        };
        
        public abstract MicroStat createFrom(VCLASS parent, MicroStatTagProperties props);
    }
}
