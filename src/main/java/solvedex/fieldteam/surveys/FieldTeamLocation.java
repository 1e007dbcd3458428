/*
 * Tracks where a team is heading or has arrived, combining an attachable type, a direction and the
 * inherited ID.
 */
package solvedex.fieldteam.surveys;

public class FieldTeamLocation extends TargetObject
{
  public FTAttachableThingEnum locationType = FTAttachableThingEnum.none;
  public FieldTeamEventActivityEnum direction = FieldTeamEventActivityEnum.track_depart;

  public void clear()
  {
    locationType = FTAttachableThingEnum.none;
    direction = FieldTeamEventActivityEnum.track_depart;
    ID = null;
  }

  /**
   * True only for a type other than none, direction track_arrive and a non-empty ID; isDepart
   * makes the same test with track_depart.
   */
  public boolean isArrived()
  {
    if(locationType == FTAttachableThingEnum.none) return false;
    if(direction != FieldTeamEventActivityEnum.track_arrive) return false;
    if(ID == null || ID.length() == 0) return false;
    return true;
  }

  public boolean isDepart()
  {
    if(locationType == FTAttachableThingEnum.none) return false;
    if(direction != FieldTeamEventActivityEnum.track_depart) return false;
    if(ID == null || ID.length() == 0) return false;
    return true;
  }
}
