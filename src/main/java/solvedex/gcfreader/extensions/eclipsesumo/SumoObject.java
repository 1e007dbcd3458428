/*
 * Base for SUMO elements that each render themselves as one XML string through a shared
 * XMLPrinter.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public abstract class SumoObject
{
    public abstract String toXML(XMLPrinter xml);
}
