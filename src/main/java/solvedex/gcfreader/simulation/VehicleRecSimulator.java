package solvedex.gcfreader.simulation;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 1. Configured with start-end time, count of vehicles in each hour
 * 2. Add channels, each with its own distribution of speed, weight, Type-Class, age, etc.
 */
public class VehicleRecSimulator {
  final RawTrafficData result;
  private final java.util.List<OneChannelSimulationRules> channelrules;

  public VehicleRecSimulator(long from, long to) {
    this(from, to, new RawTrafficData());
  }

  public VehicleRecSimulator(long from, long to, RawTrafficData data) {
    result = data;
    result.header.S.SR.set(from, to);
    channelrules = new ArrayList<>();
  }

  public OneChannelSimulationRules addChannel(int channelID) {
    ChannelData channel = result.header.S.addChannel(channelID);
    OneChannelSimulationRules r = new OneChannelSimulationRules(this, channel);
    channelrules.add(r);
    return r;
  }

  /**
   * The data is rebuilt on every call, but the attributes are registered again each time as well.
   */
  public RawTrafficData createData() {
    result.clearObservations();
    //--- register the active attributes of each channel in the header
    for (OneChannelSimulationRules r: channelrules) {
      r.initAttributes();
    }

    // Starts from the top of the hour containing the start time, so events may come before the
    // range start. The hour that holds the end time is simulated only when it begins before the
    // end.
    GregorianCalendar currentHour = RawFmtUtils.trimHour(result.header.S.SR.getStartTime());
    while (currentHour.getTimeInMillis() < result.header.S.SR.getEndTime()) {
      //--- within loop for each hour, run through all channels and generate the events with attributes
      for (OneChannelSimulationRules r: channelrules) {
        r.doOneHour(currentHour);
      }
      // Adding by calendar hour keeps HOUR_OF_DAY correct across daylight-saving changes, which
      // getTimes relies on.
      currentHour.add(Calendar.HOUR_OF_DAY, 1);
    }
    return result;
  }
}
