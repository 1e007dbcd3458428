/*
 * Renders a viewsettings element whose scheme, delay and two render flags are child elements.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class viewsettings extends SumoObject
{
    public String scheme_name="real world";
    public int delay_value=40;
    public boolean render_edges_value=true;
    public boolean render_detectors_value=true;

    @Override
    public String toXML(XMLPrinter xml)
    {
        // With the defaults this produces <viewsettings><scheme name="real world" /><delay
        // value="40" /><render-edges value="true" /><render-detectors value="true"
        // /></viewsettings>, with the booleans printed through toString.
        StringBuilder result=xml.newTagOpen("viewsettings");

        result.append(xml.newTagOpenAndCloseWithParam("scheme", "name", scheme_name).toString());
        result.append(xml.newTagOpenAndCloseWithParam("delay", "value", delay_value).toString());
        result.append(xml.newTagOpenAndCloseWithParam("render-edges", "value",render_edges_value).toString());
        result.append(xml.newTagOpenAndCloseWithParam("render-detectors", "value",render_detectors_value).toString());

        xml.newTagClose(result, "viewsettings");

        return result.toString();
    }
}
