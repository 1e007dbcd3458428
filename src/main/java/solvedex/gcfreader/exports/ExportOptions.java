/*
 * Base for export option sets. It holds the format, template and timeframe switch read from the
 * user parameter, then calls doInitFromUserParams so subclasses can read their own keys. The
 * public timeframes list is filled separately and turned into a VehicleRec filter on request.
 */
package solvedex.gcfreader.exports;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;

import java.util.List;
import java.util.function.Predicate;

public abstract class ExportOptions {

    public static final String KEY_FORMAT = "f";
    public static final String KEY_TEMPLATE = "template";

    private String template = null;

    public final String getTemplate() {
        return this.template;
    }

    public final void setTemplate(String t) {
        this.template = t;
    }
    public static final String KEY_USETIMEFRAMES = "usetimeframes";

    private boolean useTimeframes = false;

    public final boolean useTimeframes() {
        return useTimeframes;
    }

    public List<Timeframe> timeframes;

    public Predicate<VehicleRec> getTimeframesAsVehicleFilter() {
        // Null timeframes mean no filter at all (null), while an empty list still builds a
        // wrapper.
        if (this.timeframes == null) {
            return null;
        }
        // The timeframes are combined with TimeframePredicate.createOr.
        return new ConvertVehicleRecToTimedObject(this.timeframes);
    }

    static class ConvertVehicleRecToTimedObject implements Predicate<VehicleRec> {

        final Predicate<TimedObject> timeframePredicate;

        private ConvertVehicleRecToTimedObject(List<Timeframe> timeframes) {

            timeframePredicate = VehicleFilterFactory.TimeframePredicate.createOr(timeframes);
        }

        @Override
        public boolean test(VehicleRec t) {
            // If createOr produced no predicate, every record passes.
            if (this.timeframePredicate == null) {
                return true;
            }
            return this.timeframePredicate.test(t);
        }

    }

    private String f = null;

    public final String getFormat() {
        return this.f;
    }

    public final void initFromUserParams(FileExportContextUserParam userParams) {

        // Each lookup uses the current value as its default, so missing keys keep earlier values.
        // For example, "f=csv +usetimeframes" sets the format to "csv" and useTimeframes to true.
        f = userParams.getNamedValue(KEY_FORMAT, f);
        template = userParams.getNamedValue(KEY_TEMPLATE, template);
        useTimeframes = userParams.getSwitch(KEY_USETIMEFRAMES, useTimeframes);
        // The subclass hook runs last, after the base fields are set.
        doInitFromUserParams(userParams);
    }

    protected void doInitFromUserParams(FileExportContextUserParam userParam) {
        //override me!
    }
}
