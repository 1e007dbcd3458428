/*
 * One SUMO vType element. Attributes are written in a fixed order and only when set: strings when
 * not null, numbers when positive, and the colour when its components sum above zero.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class vType extends SumoObject
{
    public String id;
    public vClassEnum vClass;

    /**
     * Leaves id and vClass null, so neither attribute is written until they are set.
     */
    public vType()
    {
    }

    public vType(String id, vClassEnum vClass)
    {
        this.id=id;
        this.vClass=vClass;
    }

    public double accel;

    public double decel;

    public String carFollowModel;
    public double sigma;

    public double length;
    public int maxSpeed;
    public color color=new color();

    @Override
    public String toXML(XMLPrinter xml)
    {
        StringBuilder result=xml.open("vType");

        if (id!=null)
        {
            xml.append(result, "id", id);
        }

        if (vClass!=null)
        {
            xml.append(result,  "vClass", vClass.name());
        }

        // Zero, the field default, counts as unset, so a zero or negative acceleration never
        // reaches the output.
        if (accel>0)
        {
            xml.append(result,  "accel", accel);
        }

        if (decel>0)
        {
            xml.append(result,  "decel", decel);
        }

        if (sigma>0)
        {
            xml.append(result, "sigma", sigma);
        }

        if (length>0)
        {
            xml.append(result,  "length", length);
        }

        if (maxSpeed>0)
        {
            // The int goes through the long overload, giving maxSpeed="30" with no decimal part.
            xml.append(result, "maxSpeed", maxSpeed);
        }

        if (color.isSet())
        {
            xml.append(result, "color", color.toString());
        }

        if (carFollowModel!=null)
        {
            xml.append(result, "carFollowModel", carFollowModel);
        }

	xml.close(result);

        return result.toString();
    }
}
