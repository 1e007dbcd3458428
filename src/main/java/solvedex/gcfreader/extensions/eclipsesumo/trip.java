/*
 * One SUMO trip element. depart is always written, id only when positive, and from and to only
 * when nonzero, so zero stands for absent.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class trip extends SumoObject
{
    public long id;
    public double depart;
    public long from;
    public long to;

    @Override
    public String toXML(XMLPrinter xml)
    {
        StringBuilder result=xml.open("trip");

        if (id>0)
        {
            xml.append(result, "id", id);
        }

        xml.append(result, "depart", depart);

        if (from!=0)
        {
            xml.append(result, "from", from);
        }

        if (to!=0)
        {
            xml.append(result, "to", to);
        }

        xml.close(result);

        return result.toString();
    }
}
