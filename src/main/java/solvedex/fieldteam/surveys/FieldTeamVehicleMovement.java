/*
 * Plain public holder linking a vehicle, a location and a boolean goingToOrArrivedAt flag.
 */
package solvedex.fieldteam.surveys;

public class FieldTeamVehicleMovement
{
  public FieldTeamVehicle vehicle;
  public boolean goingToOrArrivedAt;
  public FieldTeamLocation location;
}
