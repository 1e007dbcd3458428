/*
 * Extends TargetObject with a single public odometerkm value held as a double.
 */
package solvedex.fieldteam.surveys;

public class FieldTeamVehicle extends TargetObject
{
  public double odometerkm;
}
