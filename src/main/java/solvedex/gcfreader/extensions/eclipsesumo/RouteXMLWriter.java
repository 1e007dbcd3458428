/*
 * Writes traffic observations as a SUMO routes XML document. One route is written per channel,
 * then the vehicle types from the options' classifier, then one vehicle per observation once the
 * data are sorted. Route and type definitions come before the vehicles that refer to them by id.
 * Each vehicle names its route "ch_" plus its channel ID, the same id its channel's route gets.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.DoublePredicate;

public class RouteXMLWriter
{
    /**
     * The writer is closed even when printing throws, so a partial file can be left behind.
     */
    public void print(RawTrafficData data, DoublePredicate callback, File f) throws Exception
    {
        PrintWriter out=new PrintWriter(f);
        try
        {
            print(data, callback, out);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Shared by every print call; replacing the classifier changes both the vType list and how
     * vehicles get their type.
     */
    public final RouteXMLWriter_Options options=new RouteXMLWriter_Options();

    public void print(RawTrafficData data, DoublePredicate callback, PrintWriter out) throws Exception
    {
        XMLPrinter xml=new XMLPrinter();
        long vehCount=0;

        final long startTime=data.header.S.SR.getStartTime();

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<routes xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"http://sumo.dlr.de/xsd/routes_file.xsd\">");

        for (final ChannelData cd:data.header.S.getAllChannels())
        {
            route r=_route(cd);

            out.println(r.toXML(xml));
        }

        for (final vType t:options.vehicleClassifier)
        {
            out.println(t.toXML(xml));
        }

        // Called before the loop so that vehicles are written in the sorted order of the
        // observations.
        data.sortObservations();

        for (VehicleRec vRec:data.observations())
        {
            vehCount++;

            // A record with no positive id falls back to the running count, so the third record
            // with id 0 becomes "v3".
            long vehID=(vRec.id>0)?vRec.id: vehCount;

            vehicle veh=_vehicle(startTime, vehID, vRec);

            out.println(veh.toXML(xml));
        }

        out.println("</routes>");
    }

    private route _route(final ChannelData cd)
    {
        route result=new route();

        result.id="ch_"+cd.getChannelID();
        result.edges= "FIXME channel "+cd.getChannelID()+" "+cd.from.getDir()+" "+ cd.to1.getDir();

        // Routes are red when the destination direction is north or east, and blue otherwise.
        if (cd.to1.getDir().isNorthOrEast())
        {
            result.color.set(1, 0, 0);
        }
        else
        {
            result.color.set(0, 0, 1);
        }

        return result;
    }

    private vehicle _vehicle(long startTime, long vehID, VehicleRec v)
    {
        final vType type=options.vehicleClassifier.getVType(v.getTCValue());

        vehicle result=new vehicle();

        result.route="ch_"+v.channelID;
        // Departure is the offset from the header's start time divided by 1000.0, so a record
        // 90500 after the start departs at 90.5.
        result.depart=(v.getTime()-startTime)/1000.0;
        result.departSpeed=v.getSpeedKph();

        result.id="v"+vehID;

        if (type!=null)
        {
            result.type=type.id;
        }

        return result;
    }

    /**
     * Holds five fixed vehicle types with distinct colours; getVType picks one by classification
     * code, and iterator lists all five for output.
     */
    static class SumoVehicleClassificationSystem implements Iterable<vType>
    {
        public vType motorcycle=new vType("V_motorcycle", vClassEnum.motorcycle);
        public vType passenger=new vType("V_passenger",  vClassEnum.passenger);
        public vType bus=new vType("V_bus",  vClassEnum.bus);
        public vType truck=new vType("V_truck",  vClassEnum.truck);
        public vType trailer=new vType("V_trailer", vClassEnum.trailer);

        public SumoVehicleClassificationSystem()
        {
            motorcycle.color.set(0, 1, 0);
            passenger.color.set(0, 0, 1);
            bus.color.set(0, 1, 1);
            truck.color.set(1, 0, 0);
            trailer.color.set(1, 0, 1);
        }

        public vType getVType(final int austroadsTC)
        {
            // Codes map as follows: 14 to motorcycle, 1–2 to passenger, 3–5 to truck and 6–12 to
            // trailer; any other code, such as 0 or 13, falls through to passenger.
            if (austroadsTC==14)
            {
                return motorcycle;
            }
            else
            {
                if ((austroadsTC>=1) && (austroadsTC<=2))
                {
                    return passenger;
                }
                else if ((austroadsTC>=3) && (austroadsTC<=5))
                {
                    return truck;
                }
                else if ((austroadsTC>=6) && (austroadsTC<=12))
                {
                    return trailer;
                }
            }

            return passenger;
        }

        @Override
        public Iterator<vType> iterator()
        {
            // A new list is built on each call, so a reassigned field shows up in the next output.
            ArrayList<vType> result=new ArrayList<>();

            result.add(motorcycle);
            result.add(passenger);
            result.add(bus);
            result.add(truck);
            result.add(trailer);

            return result.iterator();
        }
    }
}
