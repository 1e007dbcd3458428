/*
 * Station configuration checks, each run over every tally period of a recording against the
 * recording's station description. Each constant implements evaluate for a single period. The
 * final evaluate walks data.toTalliesByPeriod() in order and stops at the first period whose
 * result is not pass. The parameters argument is accepted but is not read by any of these checks.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.onlineqc.OnlineQCCheckParameters;
import solvedex.traffic.onlineqc.OnlineQCCheckResult;
import java.util.Calendar;

public enum ConfigurationCheck {
    
    cfg1("Data was collected on all lanes") {
        @Override 
        public OnlineQCCheckResult evaluate(TalliesInPeriod rec, RawTrafficDataStation S) {
            // Fails the period as soon as any channel of the station has no tally record in it; a
            // station with no channels passes.
            for (ChannelData channel : S.getAllChannels()) {
                if (!rec.hasTallyRec(channel.getChannelID())) {
                    return OnlineQCCheckResult.fail;
                }
            }
            return OnlineQCCheckResult.pass;
        }
    },
    
    cfg2("Data was collected for the same 48 hours for all lanes") {
        @Override 
        public OnlineQCCheckResult evaluate(TalliesInPeriod rec, RawTrafficDataStation S) {
            for (ChannelData channel : S.getAllChannels()) {
                if (!rec.hasTallyRec(channel.getChannelID())) {
                    return OnlineQCCheckResult.fail;
                }
            }
            return OnlineQCCheckResult.pass;
        }
    },
    
    
    cfg3("All data was collected on weekdays") {
        
        @Override 
        public OnlineQCCheckResult evaluate(TalliesInPeriod rec, RawTrafficDataStation S) {
            // Takes the day of week from the period's timestamp through the project calendar
            // helper; Saturday and Sunday fail, every other day passes.
            int dow = RawFmtUtils.newGregorianCalendar(rec.getTime()).get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.SUNDAY ||
                dow == Calendar.SATURDAY) {
                return OnlineQCCheckResult.fail;
            }
            return OnlineQCCheckResult.pass;
        }
    }
    
    ;
    
    
    /**
     * Text describing the check to users.
     */
    public final String description;
    
    
    
    ConfigurationCheck(String desc) {
        this.description = desc;
    }

    
    
    
    
    /**
     * Judges a single tally period against the station; the final evaluate calls it once per
     * period.
     */
    public abstract OnlineQCCheckResult evaluate(TalliesInPeriod rec, RawTrafficDataStation S);
    
    
    
    /**
     * Evaluates every tally period of the data.
     * @param data
     * @param params
     * @return The first result that is not pass, or pass if all periods passed.
     */
    public final OnlineQCCheckResult evaluate(RawTrafficData data, OnlineQCCheckParameters params) {               
        // Periods are checked in the order toTalliesByPeriod returns them; an empty sequence
        // yields pass.
        for (TalliesInPeriod rec : data.toTalliesByPeriod()) {
            OnlineQCCheckResult result = evaluate(rec, data.header.S);
            if (result != OnlineQCCheckResult.pass) {
                return result;
            }
        }
        return OnlineQCCheckResult.pass;
    }
    
    
}
