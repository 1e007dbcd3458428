/*
 * Holds the simulation rules for one channel: an hourly count schedule plus attribute simulators
 * for speed, wbase, type-class (TC), helmet and age. Only simulators that were configured, and so
 * made active, take part. initAttributes registers their fields in the shared result header and
 * must run before doOneHour. doOneHour creates each timed vehicle record, lets every active
 * simulator fill its own field, and adds the record to the parent's result.
 */
package solvedex.gcfreader.simulation;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OneChannelSimulationRules {
    private final ChannelData channel;
    private final VehicleRecSimulator parent;
    public final SimulateHourlyTime time;
    //--- there are 2 types: Distribution, or independent counts in each category
    public final DistributionSimulator speed, wbase;
    public final vclass_Simulator TC;
    public final CategorySimulator helmet, age;

    /**
     * The order of this list is the order in which simulators fill a record; time is kept out of
     * it because it only schedules the records.
     */
    private final List<AttributeSimulator> attributes = new ArrayList<>();

    OneChannelSimulationRules(VehicleRecSimulator parent, ChannelData ch) {
        this.parent = parent;
        channel = ch;
        time = new SimulateHourlyTime();
        speed = newDistribution(VehicleFieldsEnum.speed);
        wbase = newDistribution(VehicleFieldsEnum.wbase);
        // TC is built directly rather than through newCategory, so it has to be added to the list
        // by hand.
        TC = new vclass_Simulator();
        attributes.add(TC);
        helmet = newCategory(VehicleFieldsEnum.wearinghelmet);
        age = newCategory(VehicleFieldsEnum.age);
        attributes.add(age);
    }

    public ChannelData getChannel() {
        return channel;
    }

    public String toString() {
        return channel.toString();
    }

    private DistributionSimulator newDistribution(VehicleFieldsEnum f) {
        DistributionSimulator result = new DistributionSimulator(f);
        attributes.add(result);
        return result;
    }

    private CategorySimulator newCategory(VehicleFieldsEnum f) {
        CategorySimulator result = new CategorySimulator(f);
        attributes.add(result);
        return result;
    }

    protected void initAttributes () {
        for (AttributeSimulator attr : attributes) {
            if (attr.isActive()) {
                attr.initAttribute(parent.result.header);
            }
        }
    }

    /**
     * @param currentHour start of the hour to simulate
     */
    public void doOneHour(GregorianCalendar currentHour) {
        // For 3 vehicles in this hour, SimulateHourlyTime returns hourStart, hourStart + g and
        // hourStart + 2g, where g is the hour in milliseconds divided by 4; a count of zero yields
        // no times.
        long[] times = time.getTimes(currentHour.getTimeInMillis (), currentHour.get(Calendar.HOUR_OF_DAY));
        if (times.length == 0) {
            return;
        }
        for (long timeMillis: times) {
            VehicleRec veh = parent.result.header.VV.create(channel.getChannelID(), timeMillis);
            //--- allow all attributes to stuff data into this object (each one is responsible for their own field)
            for (AttributeSimulator attr: attributes) {
                if (attr.isActive()) {
                    attr.accept (veh);
                }
            }
            parent.result.addObservation(veh);
        }
    }

    public static class vclass_Simulator extends CategorySimulator {


        protected vclass_Simulator() {
            super(VehicleFieldsEnum.vclass);
        }
    }
}
