/*
 * Holds the settings of one stat tag and, in init, turns them into a MicroStat, an optional number
 * formatter and a key string that identifies the stat by name and properties.
 */
package solvedex.gcfreader.reports.microstats;

import com.vaultagemedia.apputils.Nullifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class MicroStatPlusKey {
    protected MicroStatTagNameEnum e;
    protected final MicroStatTagProperties props = new MicroStatTagProperties();
    protected MicroStatDirectionFilter dir;
    protected MicroStatTimestampPredicate workday;
    protected MicroStatTimestampPredicate timeofday;
    protected String f;

    public MicroStat stat;
    public String key;
    public Function<Number, String> format;

    /**
     * e, props and the filters must be set before this call; format stays null unless f is given.
     */
    protected void init(final MicroStatFactory factory) {
        if (f != null)
            format = e.getFormatter(f, props);
        stat = e.create(factory, dir, workday, timeofday, props);
        key = toStatKey();
    }

    /**
     * Sorting makes the key independent of property iteration order, so equal settings give equal
     * keys; e.g. stat name NAME with property b=2 and a property a whose nullified value is null
     * gives "NAME_[a, b=2]".
     */
    private String toStatKey() {
        List<String> IDs = new ArrayList<>();
        for (Object n : props.keySet()) {
            String value = Nullifier.nullify(props.getProperty(n.toString()));
            if (value != null)
                IDs.add(n.toString() + "=" + value);
            else
                IDs.add(n.toString());
        }
        Collections.sort(IDs);
        return stat.getName() + "_" + IDs.toString();
    }

    @Override
    public String toString() {
        return key;
    }

}
