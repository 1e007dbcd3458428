/*
 * Settings for RouteXMLWriter: the vehicle classifier used both for vType output and for type
 * lookup, plus a from/to pair for each of two direction groups.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class RouteXMLWriter_Options
{
    public RouteXMLWriter.SumoVehicleClassificationSystem vehicleClassifier=new RouteXMLWriter.SumoVehicleClassificationSystem();

    public final RouteXMLWriter_DirEdges edgesNE=new RouteXMLWriter_DirEdges();
    public final RouteXMLWriter_DirEdges edgesSW=new RouteXMLWriter_DirEdges();

    public static class RouteXMLWriter_DirEdges
    {
        public long from;
        public long to;

        @Override
        public String toString()
        {
            return from+" "+to;
        }

        /**
         * Copies both values, so afterwards this pair equals other.
         */
        public void setFrom(RouteXMLWriter_DirEdges other)
        {
            from=other.from;
            to=other.to;
        }
    }
}
