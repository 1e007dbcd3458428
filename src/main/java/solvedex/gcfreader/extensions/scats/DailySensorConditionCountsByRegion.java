/*
 * Indexes daily sensor-condition records in two levels: region name to region, then site id to
 * site, with each site holding its days in insertion order. Callers reach a site through
 * getOrCreate on this object and then on the region, and add days with newDay. The counting
 * methods walk the same tree and add up the per-day failure counts. Site and region are inner
 * classes, so each instance is tied to the enclosing index that built it.
 */
package solvedex.gcfreader.extensions.scats;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DailySensorConditionCountsByRegion implements Iterable<DailySensorConditionCountsByRegion.DailySensorConditionCountsForRegion> {

  public class DailySensorConditionCountsForSite implements Iterable<DailySensorConditionCounts> ,CoordinateObject {

    /**
     * Package-visible so the region's counting loops can walk the days directly.
     */
    final List<DailySensorConditionCounts> days = new ArrayList<>();
    private final DailySensorConditionCountsForRegion parent;
    private final int SITEID;
    public String description;
    /**
     * Created empty for each site; getCoordinate hands out this same instance, so coordinate
     * values are set on it through that getter.
     */
    private final LatLongCoordinate coordinate=new LatLongCoordinate();

    @Override
    public LatLongCoordinate getCoordinate() {
      return this.coordinate;
    }

    public int SITEID() {
      return this.SITEID;
    }

    public String REGION() {
      return this.parent.REGION;
    }

    public DailySensorConditionCountsForSite(DailySensorConditionCountsForRegion parentRegion, int SITEID) {
      this.parent=parentRegion;
      this.SITEID=SITEID;
    }

    /**
     * Each call appends a new record, even for a yyyyMMdd already present, with the default 32
     * sensor slots. Only yyyyMMdd is set, so the date returned by getTime stays 0 until it is
     * assigned.
     */
    public DailySensorConditionCounts newDay(String yyyyMMdd) {
      DailySensorConditionCounts result = new DailySensorConditionCounts(this);
      result.yyyyMMdd = yyyyMMdd;
      days.add(result);
      return result;
    }

    @Override
    public Iterator<DailySensorConditionCounts> iterator() {
      return days.iterator();
    }

    public int getConditionFailures() {
      int result=0;
      for(DailySensorConditionCounts c:this.days) {
        result+=c.getConditionFailures();
      }
      return result;
    }

  }

  public DailySensorConditionCountsForSite getFirst() {
    // Takes the first entry in HashMap iteration order, which does not follow insertion order. An
    // empty region map, or a first region with no sites, throws NoSuchElementException.
    return regions.values().iterator().next().getFirst();
  }

  public class DailySensorConditionCountsForRegion implements Iterable<DailySensorConditionCountsForSite> {

    /**
     * Keyed by site id; iteration follows HashMap order.
     */
    Map<Integer, DailySensorConditionCountsForSite> sites = new HashMap<>();
    private final String REGION;

    public DailySensorConditionCountsForRegion(String REGION) {
      this.REGION=REGION;
    }

    
    @Override
    public Iterator<DailySensorConditionCountsForSite> iterator() {
      return sites.values().iterator();
    }
    
    public DailySensorConditionCountsForSite getFirst() {
      return sites.values().iterator().next();
    }
    
    /**
     * Adds failed sensors over every day of every site, e.g. two days with 3 and 1 failures give
     * 4.
     */
    public int numberOfDailyDetectorFailures() {
      int result=0;
      for(DailySensorConditionCountsForSite s:this.sites.values()) {
        for(DailySensorConditionCounts day:s.days) {
          result+=day.getConditionFailures();
        }
      }
      return result;
    }
    
    /**
     * Counts site-days rather than distinct sites: a site with failures on three days adds 3.
     */
    public int numberOfSitesWithFailures() {
      int result=0;
      for(DailySensorConditionCountsForSite s:this.sites.values()) {
        for(DailySensorConditionCounts day:s.days) {
          if(day.getConditionFailures()>0)result++;
        }
      }
      return result;
    }
    
    public int numberOfSites() {
      return this.sites.size();
    }

    /**
     * Repeated calls with the same id return the same site, so its days build up on one record.
     */
    public DailySensorConditionCountsForSite getOrCreate(int SITEID) {
      DailySensorConditionCountsForSite result = sites.get(SITEID);
      if (result == null) {
        result = new DailySensorConditionCountsForSite(this,SITEID);
        sites.put(SITEID, result);
      }
      return result;
    }

    public String REGION() {
      return this.REGION;
    }
  }

  public final Map<String, DailySensorConditionCountsForRegion> regions = new HashMap<>();

  @Override
  public Iterator<DailySensorConditionCountsForRegion> iterator() {
    return regions.values().iterator();
  }

  public int numberOfRegions() {
    return this.regions.size();
  }
  
  /**
   * Adds up the per-region totals; the site-days and site counts below work the same way.
   */
  public int numberOfDailyDetectorFailures() {
    int result=0;
    for(DailySensorConditionCountsForRegion r:this.regions.values()) {
      result+=r.numberOfDailyDetectorFailures();
    }
    return result;
  }
  
  public int numberOfSitesWithFailures() {
    int result=0;
    for(DailySensorConditionCountsForRegion r:this.regions.values()) {
      result+=r.numberOfSitesWithFailures();
    }
    return result;
  }
  
  public int numberOfSites() {
    int result=0;
    for(DailySensorConditionCountsForRegion r:this.regions.values()) {
      result+=r.numberOfSites();
    }
    return result;
  }
  
  public DailySensorConditionCountsForRegion getOrCreate(String region) {
    // Normalizes the key so " syd" and "SYD" share one region; a null region throws
    // NullPointerException.
    region=region.toUpperCase().trim();
    DailySensorConditionCountsForRegion result = regions.get(region);
    if (result == null) {
      result = new DailySensorConditionCountsForRegion(region);
      regions.put(region, result);
    }
    return result;
  }
}
