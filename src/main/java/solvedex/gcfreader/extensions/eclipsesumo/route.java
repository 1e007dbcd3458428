/*
 * One SUMO route element. Each attribute is written only when present, so null strings and a zero
 * probability are left out.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class route extends SumoObject
{
    public String id;
    public final color color=new color();
    public String edges;
    public double probability;

    @Override
    public String toXML(XMLPrinter xml)
    {
        StringBuilder result=xml.open("route");

        if (id!=null)
        {
            xml.append(result, "id", id);
        }

        if (probability>0)
        {
            xml.append(result,  "probability", probability);
        }

        if (edges!=null)
        {
            xml.append(result, "edges", edges);
        }

        // The colour is written as "r,g,b", so RouteXMLWriter's red routes get color="1,0,0".
        if (color.isSet())
        {
            xml.append(result, "color", color.toString());
        }

        xml.close(result);

        return result.toString();
    }
}
