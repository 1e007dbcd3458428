/*
 * Reads one fact about the station's recording period, chosen by name at construction, and returns
 * it as text. Time values may be formatted through a date formatter that setFormat sets up; set
 * does nothing, so the field is read-only.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationStartStop;

/**
 * extract information about the recording period
 */
public class SR extends HeaderField {
    private final SRParam param;
    

    public SR(String p) {
        // The name must match an SRParam constant exactly, such as daysrounded; any other name
        // makes valueOf throw IllegalArgumentException.
        this.param = SRParam.valueOf(p);
    }

    @Override
    public void set(String value, RawTrafficDataHeader result) throws Exception {
        
    }

    @Override
    public void setFormat(String f) {
        this.fieldNumericFormat = GCFValueFieldFormats.getDate(f);
    }
    
    @Override
    public String get(RawTrafficDataHeader header) throws Exception {
        long time = this.param.get(header.S.SR);
        // Zero is taken to mean no value, so an unset start time or a zero duration yields null
        // rather than "0".
        if (time == 0) {
            return null;
        }
        // Without a formatter the raw number is returned as decimal text.
        if (this.fieldNumericFormat!=null) {
            return this.fieldNumericFormat.apply(time);
        }
        return Long.toString(time);
    }
    
    static enum SRParam {
        start {
            public long get(StationStartStop sr) {
                return sr.getStartTime();
            }
        },       
        end {
            public long get(StationStartStop sr) {
                return sr.getEndTime();
            }
        },       
        days {
            public long get(StationStartStop sr) {
                return sr.getDurationDays();
            }
        },       
        /**
         * Rounds the duration in hours to whole days instead of using the day count; for example
         * 36 hours gives 1.5, which rounds to 2.
         */
        daysrounded {
            public long get(StationStartStop sr) {
                return Math.round(sr.getDurationHours()/24.0);
            }
        },       
        hours {
            public long get(StationStartStop sr) {
                return sr.getDurationHours();
            }
        };
        
        public abstract long get(StationStartStop sr);
    }
}
