/*
 * Estimates travel distances among named stations from great-circle distances scaled by a detour
 * index. Each added point records one shared distance entry with every earlier point, so every
 * pair is known after insertion. The total distance sums, for each point in HashMap order, the
 * nearest neighbour not yet marked used and marks it. Nothing here clears the used flags, so a
 * later call sees neighbours already claimed by an earlier one.
 */
package solvedex.filemanager.contracts.costestimation;

import com.vaultagemedia.math.Geodesy;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDistanceComputer {
  
  /**
   * Factor applied to great-circle distance in estimateDistanceM; the other methods take their
   * factor as a parameter.
   */
  public static final double DEFAULT_DETOUR_INDEX = 1.417;
  
  /**
   * Arithmetic mean of all latitudes and longitudes; null when there are no points.
   */
  public LatLongCoordinate getCentroid() {
    if (points.size() == 0) return null;
    double[] latlng = new double[2];
    for (PointData existing : points.values()) {
      latlng[0] += existing.coordinate.getLatitude();
      latlng[1] += existing.coordinate.getLongitude();
    }
    latlng[0] /= points.size();
    latlng[1] /= points.size();
    return new LatLongCoordinate(latlng);
  }
  
  public boolean addPoint(String stationID, LatLongCoordinate coordinate) {
    // IDs are upper-cased and trimmed, so "ab " and "AB" are the same station; a null ID throws
    // from toUpperCase.
    stationID = stationID.toUpperCase().trim();
    if (points.containsKey(stationID)) return false;
    PointData pd = new PointData(stationID, coordinate);
    // Distances to the points already stored are recorded before the new point is put, so it gets
    // no entry to itself.
    for (PointData existing : points.values()) {
      existing.addPoint(pd);
    }
    points.put(stationID, pd);
    return true;
  }
  
  public boolean addPoint(String stationID, RawTrafficDataStation station) {
    // Prefers the station's own point, falls back to the centroid of its channels, and adds
    // nothing when neither is set.
    if (station.SG.point.isSet()) return addPoint(stationID, station.SG.point);
    LatLongCoordinate c = station.getCentroidOfChannels();
    if (c.isSet()) return addPoint(stationID, c);
    return false;
  }
  
  public double getTotalDistanceKm(double detourIndex) {
    double sumKm = 0;
    for (PointData pd : points.values()) {
      // Each call marks the returned neighbour used, so a point claimed earlier is skipped later;
      // a point with no unused neighbour adds nothing.
      TravelDistance td = pd.getNearestUnusedNeighbor();
      if (td != null) {
        sumKm += td.distanceKm;
      }
    }
    return sumKm * detourIndex;
  }
  
  public double getAverageTraversalDistanceKm(double detourIndex) {
    if (points.size() <= 1) return 0;
    // Divides by every point, including those that found no unused neighbour.
    return getTotalDistanceKm(detourIndex) / points.size();
  }
  
  public double getAverageSecondNearestNeighborKm(double detourIndex) {
    // Two or fewer points return 0, which also avoids reading a second entry from a one-entry
    // list.
    if (points.size() <= 2) return 0;
    double sumKm = 0;
    for (PointData pd : points.values()) {
      double value = pd.computeSecondNearestNeighborDistanceKm();
      sumKm += value;
    }
    return (sumKm / (double) points.size()) * detourIndex;
  }
  
  public final Map<String, PointData> points = new HashMap<>();
  
  /**
   * Comparable by distance, so sorting a list puts the nearest entry first.
   */
  public class TravelDistance implements Comparable<TravelDistance>{
    public final double distanceKm;
    public final PointData to;
    private TravelDistance(PointData p, double distM) {
      this.to = p;
      // Stored in kilometres; the constructor receives metres.
      this.distanceKm = distM / 1000;
    }
    @Override
    public int compareTo(TravelDistance o) {
      return Double.compare(distanceKm, o.distanceKm);
    }
    @Override
    public String toString() {
      return this.distanceKm + " to " + to.toString();
    }
  }
  public class PointData {
    private final String stationID;
    public final LatLongCoordinate coordinate;
    public PointData(String stationID, LatLongCoordinate c) {
      this.stationID = stationID;
      this.coordinate = c;
    }
    protected boolean used = false;
    /**
     * Private, so only the outer addPoint calls it; the same entry is added to both points' lists.
     */
    private void addPoint(PointData to) {
      double distanceMeters = Geodesy.GreatCircleDistance(
        this.coordinate.getLatitude(), this.coordinate.getLongitude(),
        to.coordinate.getLatitude(), to.coordinate.getLongitude());
      TravelDistance td = new TravelDistance(to, distanceMeters);
      this.distancesTo.add(td);
      to.distancesTo.add(td);
    }
    private final List<TravelDistance> distancesTo = new ArrayList<>();
    public double computeSecondNearestNeighborDistanceKm() {
      // Sorts in place and takes the second-smallest entry; a list with fewer than two entries
      // makes get(1) throw.
      Collections.sort(distancesTo);
      return distancesTo.get(1).distanceKm;
    }
    public TravelDistance getNearestUnusedNeighbor() {
      // Sorted in place on each call, so the first unused target found is the nearest one.
      Collections.sort(distancesTo);
      for (TravelDistance td : distancesTo) {
        if (td.to.used == false) {
          td.to.used = true;
          return td;
        }
      }
      return null;
    }
    @Override
    public String toString() {
      return stationID;
    }
  }
  
  /**
   * Works only on the two given coordinates, not on stored points: great-circle metres times the
   * default detour index.
   */
  public static double estimateDistanceM(LatLongCoordinate c1, LatLongCoordinate c2) {
    double distanceMeters = Geodesy.GreatCircleDistance(
      c1.getLatitude(), c1.getLongitude(),
      c2.getLatitude(), c2.getLongitude());
    return distanceMeters * DEFAULT_DETOUR_INDEX;
  }
  
}
