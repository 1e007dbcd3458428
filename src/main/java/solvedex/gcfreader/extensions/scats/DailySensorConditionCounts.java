/*
 * Holds one day's per-sensor failure flags for a site, passing region, site id and coordinate
 * through to the owning site record. setSensorsFromFE fills the flags from text and
 * getConditionFailures counts them. getTime returns the date field, which is set apart from
 * yyyyMMdd.
 */
package solvedex.gcfreader.extensions.scats;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

public class DailySensorConditionCounts implements TimedObject,CoordinateObject {
  public String yyyyMMdd;
  public long date;
  /**
   * Index i holds the flag for sensor number i+1; the length is fixed at construction.
   */
  public final boolean[] sensorCondition;
  private final DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite parent;

  public DailySensorConditionCounts(DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite site) {
    // Uses the default of 32 sensor slots.
    this(site,32);
  }

  public DailySensorConditionCounts(DailySensorConditionCountsByRegion.DailySensorConditionCountsForSite site, int maxSensors) {
    this.parent=site;
    this.sensorCondition=new boolean[maxSensors];
  }

  public String REGION() {
    return this.parent.REGION();
  }

  public int SITEID() {
    return this.parent.SITEID();
  }

  @Override
  public LatLongCoordinate getCoordinate() {
    return this.parent.getCoordinate();
  }

  public int numberOfSensors() {
    return this.sensorCondition.length;
  }

  @Override
  public long getTime() {
    return this.date;
  }

  /**
   * Counts the flags that are set, e.g. flags for sensors 2 and 7 give 2.
   */
  public int getConditionFailures() {
    int result=0;
    for(int i=0;i<this.sensorCondition.length;i++) {
      if(this.sensorCondition[i])result++;
    }
    return result;
  }

  /**
   * Marks as failed the 1-based sensor numbers listed, comma separated, between square brackets.
   * @param FE text containing the bracketed sensor list
   * @return false when no bracketed list is found
   */
  public boolean setSensorsFromFE(String FE) {
    // A null from nullify means there is nothing to parse.
    String text=Nullifier.nullify(FE);
    if(text==null)return false;
    int pos1=text.indexOf('[');
    if(pos1==-1)return false;
    // Only the list between the first '[' and the next ']' is read, so text "x [3, 7] y" gives the
    // elements "3, 7".
    int pos2=text.indexOf(']',pos1+1);
    if(pos2==-1)return false;
    String elements=Nullifier.nullify(text.substring(pos1+1,pos2));
    if(elements==null)return false;
    String[] sensors=RawFmtUtils.split(elements,',');
    for(int i=0;i<sensors.length;i++) {
      // Sensor numbers are 1-based, so 3 sets index 2. A non-numeric piece throws
      // NumberFormatException, and 0 or a number above the array length throws
      // ArrayIndexOutOfBoundsException; flags set by earlier pieces stay set.
      int sensorIDWithProblem=Integer.parseInt(sensors[i].trim());
      this.sensorCondition[sensorIDWithProblem-1]=true;
    }
    return true;
  } 
}
