/*
 * Vehicle index that holds a vehicle ID and an engine reference. Apart from getID, every lookup in
 * it returns null and create does nothing. Callers therefore get null from the date, event, daily
 * index and onboard asset queries.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.CountingAsset;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.SurveyManagerDataStoreFileIndexing;
import solvedex.gcfreader.GCFReaderApplication;

import java.util.List;

public class VehicleIndex_GCF implements SurveyManagerDataStoreFileIndexing.VehicleIndex  {
    private final String vehID;
    private final GCFReaderApplication engine;
    
    public VehicleIndex_GCF(String vehID, GCFReaderApplication engine) {
      this.vehID = vehID;
      this.engine = engine;
    }

  @Override
  public void create() {
  }

  @Override
  public String getID() {
    // Returns the ID given to the constructor, unchanged.
    return vehID;
  }

  @Override
  public List<Long> getDates() {
    return null;
  }

  @Override
  public List<FieldTeamEvent> getEventsForDate(long date) {
    return null;
  }

  @Override
  public List<FieldTeamEvent> getCurrentEvents() {
    return null;
  }

  @Override
  public SurveyManagerDataStoreFileIndexing.DailyIndex getAtDate(String name) {
    return null;
  }
  
  @Override
  public SurveyManagerDataStoreFileIndexing.DailyIndex getAtTime(long value) {
    return null;
  }
 @Override
  public SurveyManagerDataStoreFileIndexing.DailyIndex getToday() {
    return null;
  }
  
 @Override
 public List<CountingAsset> getOnboardAssets() {
   return null;
 }
}
