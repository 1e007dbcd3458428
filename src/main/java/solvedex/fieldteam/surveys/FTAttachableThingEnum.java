/*
 * Kinds of things an event can attach to; toString returns the display title, which is empty for
 * none.
 */
package solvedex.fieldteam.surveys;

public enum FTAttachableThingEnum
{
  none (""),
  countstation ("Count Station"),
  facility ("Facility");

  private final String title;

  FTAttachableThingEnum(String t)
  {
    title = t;
  }
  public @Override String toString() {return title;}
}
