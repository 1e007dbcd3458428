/*
 * Describes one configurable setting a plugin offers, with its key, title, detail lines, example
 * values, an optional option supplier, and a loosely typed value. The getters turn that value into
 * a string, int or boolean and fall back to a caller default when it is missing or cannot be read.
 */
package solvedex.filemanager.plugins;

import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class PluginProjectProperty implements Cloneable, IdDesc
{
    /**
     * Fixed at construction and carried over unchanged by clone.
     */
    public final boolean scopeIsProjectOrGeneral;
    public String key;
    public String title;
    public String[] details;
    /**
     * Keeps the array it is given; when the caller passes an existing array, later changes to that
     * array show through here.
     */
    public void setDetails(String ... details) {this.details = details;}
    public boolean required = false;
    public boolean isSecret = false;
    public final List<String> examples = new ArrayList<>();
    /**
     * When set, supplies the choices for the setting; hasOptions is true only in that case.
     */
    public Function<Collection<? extends IdDesc>, Object[]> getOptions;

    public boolean hasOptions() {return getOptions != null;}
    public Object value;

    public PluginProjectProperty(boolean scopeIsProjectOrGeneral)
    {
        this.scopeIsProjectOrGeneral = scopeIsProjectOrGeneral;
    }


    /**
     * Always stores the text and returns true; no check is made against the options or the
     * required flag.
     */
    public boolean setValue(String newValue)
    {
        this.value = newValue;
        return true;
    }

    public String getValueAsString()
    {
        return value != null? value.toString(): null;
    }

    /**
     * Parses through double and then truncates toward zero, so "3.7" gives 3 and "-2.9" gives -2;
     * text that is not numeric gives dflt, and values beyond the int range clamp to
     * Integer.MIN_VALUE or MAX_VALUE.
     */
    public int getValueAsInt(int dflt)
    {
        if (value == null) return dflt;
        try
        {
            return (int)Double.parseDouble(value.toString());
        }
        catch (Exception ex)
        {
            return dflt;
        }
    }

    /**
     * A Boolean value is returned as it is; any other value gives true only for the text "true" in
     * any case, so "yes" gives false rather than dflt.
     */
    public boolean getValueAsBoolean(boolean dflt)
    {
        if (value == null) return dflt;
        if (value instanceof Boolean)
        {
            return (Boolean)value;
        }
        try
        {
            return Boolean.parseBoolean(value.toString());
        }
        catch (Exception ex)
        {
            return dflt;
        }
    }

    /**
     * Gives the copy its own examples list, but it shares the details array, the getOptions
     * function and the value object with the original.
     */
    public PluginProjectProperty clone()
    {
        PluginProjectProperty p = new PluginProjectProperty(this.scopeIsProjectOrGeneral);
        p.key = this.key;
        p.title = this.title;
        p.details = this.details;

        p.required = this.required;
        p.isSecret = this.isSecret;
        p.examples.clear();
        p.examples.addAll(this.examples);
        p.getOptions = this.getOptions;

        p.value = this.value;
        return p;
    }


    @Override
    public String getId()
    {
        return key;
    }

    @Override
    public String getDescription()
    {
        return title;
    }

    /**
     * For example, key "port", title "Port" and no value give "port [Port] = null".
     */
    @Override
    public String toString() {
        return getId()+" ["+getDescription() + "] = "+this.value;
    }
}
