/*
 * Builds XML fragments in StringBuilders. An empty element starts with open, takes its attributes
 * through the append overloads and ends with close. Elements with children use newTagOpen and
 * newTagClose around their content.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class XMLPrinter
{
    /**
     * The tag is left unterminated, as in "<route", so attributes can follow before close.
     */
    public StringBuilder open(String name)
    {
        StringBuilder result=new StringBuilder("<");

        result.append(name);

        return result;
    }

    public StringBuilder newTagOpen(String name)
    {
        StringBuilder result=new StringBuilder("<");

        result.append(name);
        result.append('>');

        return result;
    }

    public void newTagClose(StringBuilder result, String name)
    {
        result.append("</");
        result.append(name);
        result.append('>');
    }

    /**
     * For ("delay", "value", 40) this yields <delay value="40" />, and a null value gives
     * value="".
     */
    public StringBuilder newTagOpenAndCloseWithParam(String name, String paramName, Object paramValue)
    {
        StringBuilder result=open(name);

        append(result, paramName, (paramValue!=null)?paramValue.toString() :null);
        close(result);

        return result;
    }

    public void close(StringBuilder result)
    {
        result.append(" />");
    }

    public void append(StringBuilder result, String name, long value)
    {
        result.append(' ');
        result.append(name);
        result.append('=');
        result.append('"');
        result.append(value);
        result.append('"');
    }

    public void append(StringBuilder result, String name, double value)
    {
        result.append(' ');
        result.append(name);
        result.append('=');
        result.append('"');
        result.append(value);
        result.append('"');
    }

    /**
     * A null value still writes the attribute, as name="".
     */
    public void append(StringBuilder result, String name, String value)
    {
        result.append(' ');
        result.append(name);
        result.append('=');
        result.append('"');

        if (value!=null)
        {
            result.append(value);
        }
        result.append('"');
    }
}
