/*
 * Groups one user's time-sorted events into station visits. addEvents walks the events once:
 * startvehicle events go to their own list, each track_arrive opens a new VisitStation that
 * receives the events after it, and events seen before any arrival collect in unknownLocation.
 * Each visit files its events by activity into lists or latest-value fields, which the HTML report
 * reads.
 */
package solvedex.fieldteam.surveys;

import solvedex.traffic.formats.TimedObject;

import java.util.ArrayList;
import java.util.List;

public class FieldTeamJourney implements TimedObject
{
  private final String userID;

  public FieldTeamJourney(String userID)
  {
    this.userID = userID;
  }

  public String getUserID()
  {
    return userID;
  }

  public final List<FieldTeamEvent> startVehicle = new ArrayList<>();

  public VisitStation unknownLocation;

  public final List<VisitStation> visits = new ArrayList<>();

  /**
   * Expects events already in time order, as EventFileCodec.decode returns them; a second call
   * starts with no current visit, so the leading events of that batch go to unknownLocation.
   */
  public void addEvents(Iterable<FieldTeamEvent> sortedEvts)
  {
    VisitStation currentEvent = null;
    
    for(FieldTeamEvent e: sortedEvts)
    {
      // Activity IDs match case-insensitively here, unlike the exact-name lookup in
      // VisitStation.addEvent.
      if(e.getActivityID().equalsIgnoreCase(FieldTeamEventActivityEnum.startvehicle.getActivityID()))
      {
        startVehicle.add(e);
        continue;
      }
      if(e.getActivityID().equalsIgnoreCase(FieldTeamEventActivityEnum.track_arrive.getActivityID()))
      {
        currentEvent = new VisitStation(e);
        visits.add(currentEvent);
        continue;
      }
      if(currentEvent == null)
      {
        if(unknownLocation == null)
        {
          // The first unplaced event becomes this pseudo-visit's arrival, so its station ID is
          // that event's target ID.
          unknownLocation = new VisitStation(e);
        }
        else
        {
         unknownLocation.addEvent(e);
        }
        continue;
      }
      currentEvent.addEvent(e);
    }
  }
  
  /**
   * Uses the first visit's arrival time; with no visits it returns 0 even if start or unknown
   * events exist.
   */
  public @Override long getTime() 
  {
    return visits.size() > 0 ? visits.get(0).getTime() : 0;
  }

  public interface FTJourneyLocation
  {
    String getStationID();
    int getSpeedKph();
    int getCounters();
    RoadTextureType getRoadTextureType();
    TubeSurveyFailureType getFailureType();
  }
  
  
  public class VisitStation implements TimedObject, FTJourneyLocation
  {
    private final FieldTeamEvent arrival;
    private FieldTeamEvent departure;

    /**
     * Each holds the latest event of its kind; a later event of the same kind replaces an earlier
     * one.
     */
    public FieldTeamEvent numcounters, speed, surfacetype, failuretype;

    private VisitStation(FieldTeamEvent arrivalEvent)
    {
      arrival = arrivalEvent;
      // allevents is declared further down, but its initializer runs before this constructor body,
      // so it is already a list here.
      allevents.add(arrival);
    }

    public @Override String toString()
    {
      return getStationID() + " "+getTime();
    }

    public @Override String getStationID()
    {
      return arrival.getTargetID();
    }

    public long departAt()
    {
      return departure != null ? departure.time : 0;
    }

    public String departTo()
    {
      return departure != null ? departure.getTargetID() : null;
    }

    public @Override long getTime()
    {
      return arrival.time;
    }

    /**
     * Returns latitude, longitude and a third element that is never set and stays 0.0; with no
     * latitude on the arrival, all three are 0.0.
     */
    public double[] toLatLngHeight()
    {
      double[] result = new double[3];
      if(arrival.lat != null)
      {
        result[0] = arrival.lat;
        result[1] = arrival.lng;
      }
      return result;
    }
    
    public @Override int getCounters()
    {
      // Defaults to 1 when there is no counters event or its details are not numeric; speed below
      // defaults to 0.
      return numcounters != null ? numcounters.getDetails(1) : 1;
    }

    public @Override int getSpeedKph()
    {
      return speed != null ? speed.getDetails(0) : 0;
    }

    public @Override RoadTextureType getRoadTextureType()
    {
      try{
        if(surfacetype == null) return null;
        // Details must equal a constant name exactly, such as "sealed"; null or unknown text makes
        // valueOf throw, and the method returns null.
        return RoadTextureType.valueOf(surfacetype.details);
      }
      catch(Exception e){return null;}
    }

    public @Override TubeSurveyFailureType getFailureType()
    {
      try{
        if(failuretype == null) return null;
        return TubeSurveyFailureType.valueOf(failuretype.details);
      }
      catch(Exception e){return null;}
    }
    
    /**
     * failuretype is not counted; the HTML report prints a failure on its own row.
     */
    public boolean hasStationEdits()
    {
      if(numcounters != null) return true;
      if(speed != null) return true;
      if(surfacetype != null) return true;
      return false;
    }

    public final List<FieldTeamEvent> scanin = new ArrayList<>();
    public final List<FieldTeamEvent> scanout = new ArrayList<>();
    public final List<FieldTeamEvent> photos = new ArrayList<>();
    public final List<FieldTeamEvent> rawdata = new ArrayList<>();

    public Iterable<FieldTeamEvent> allEvents()
    {
      return allevents;
    }

    private final List<FieldTeamEvent> allevents = new ArrayList<>();

    private void addEvent(FieldTeamEvent e)
    {
      allevents.add(e);
      
      FieldTeamEventActivityEnum evt = null;
      try
      {
        evt = FieldTeamEventActivityEnum.fromActivityID(e.getActivityID());
      }
      catch(Exception e2)
      {}
      // The event stays in allevents even when its activity has no constant or differs from a name
      // only in case.
      if(evt == null) return;// unknown event code 
      switch(evt)
      {
        case photo_profile: photos.add(e); break;
        case rawdata: rawdata.add(e); break;
        case track_depart: departure = e; break;
        case scan_in: scanin.add(e); break;
        case scan_out: scanout.add(e); break;
        case setfailuretype: failuretype = e; break;
        case setnumcounters: numcounters = e; break;
        case setspeed: speed = e; break;
        case setsurfacetype: surfacetype = e; break;
        default: break;
      }
    }
  }

}
