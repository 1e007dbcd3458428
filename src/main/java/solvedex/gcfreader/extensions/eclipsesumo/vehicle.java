/*
 * One SUMO vehicle element that refers to a route and a type by id.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class vehicle extends SumoObject
{
    public String id;
    public String route;
    public double depart;
    public double departSpeed;
    public String type;
    public color color=new color();

    @Override
    public String toXML(XMLPrinter xml)
    {
        StringBuilder result=xml.open("vehicle");

        if (id!=null)
        {
            xml.append(result, "id", id);
        }

        // Written unconditionally, so a vehicle departing at time zero gets depart="0.0".
        xml.append(result, "depart", depart);

        if (route!=null)
        {
            xml.append(result, "route", route);
        }

        if (type!=null)
        {
            xml.append(result, "type", type);
        }

        // A zero speed is left out, just like an unset one.
        if (departSpeed>0)
        {
            xml.append(result, "departSpeed", departSpeed);
        }

        // RouteXMLWriter never sets a vehicle colour, so this attribute is absent from its output.
        if (color.isSet())
        {
            xml.append(result, "color", color.toString());
        }

        xml.close(result);

        return result.toString();
    }
}
