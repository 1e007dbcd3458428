/*
 * Two weekend conventions as enum constants, each answering in day-of-week numbers where Sunday is
 * 1 or, when the flag is false, Sunday is 0. The long overload turns a date into a day number and
 * hands it to the constant's int check.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawFmtUtils;

public enum WorkDay
{
  WesternWorld
  {
    public @Override int[] getCalendarWeekend(boolean SunEq1_or_0) 
      {
        if(SunEq1_or_0) return new int[] {1, 7};
        else            return new int[] {0, 6};
      }

    public @Override int[] getCalendarDaysOfWeek(boolean SunEq1_or_0)
      {
        if(SunEq1_or_0) return new int[] {2,3,4,5,6};
        else            return new int[] {1,2,3,4,5};
      }

    // Reads Sunday as 1: values 2 to 6 are workdays, while 1 and 7 give false.
    public @Override boolean isWorkday(int DOWSunEq1)
      {
        return DOWSunEq1 > 1 && DOWSunEq1 < 7; 
      }
  },
  MiddleEast
    {
      public @Override int[] getCalendarWeekend(boolean SunEq1_or_0) 
      {
        if(SunEq1_or_0) return new int[] {6, 7};
        else            return new int[] {5, 6};
      }

      public @Override int[] getCalendarDaysOfWeek(boolean SunEq1_or_0)
      {
        if(SunEq1_or_0) return new int[] {1,2,3,4,5};
        else            return new int[] {0,1,2,3,4};
      }

      // Reads Sunday as 1: values 1 to 5 are workdays, matching the Sunday-is-1 array above, while
      // 6 and 7 give false.
      public @Override boolean isWorkday(int DOWSunEq1)
      {
        return DOWSunEq1 > 0 && DOWSunEq1 < 6; 
      }
    }    ;
  
  
  /**
   * Each call allocates a new array, so a caller may change it without affecting later results.
   */
  public abstract int[] getCalendarWeekend(boolean SunEq1_or_0);

  public abstract int[] getCalendarDaysOfWeek(boolean SunEq1_or_0);

  public abstract boolean isWorkday(int DOWSunEq1);

  public final boolean isWorkday(long date) 
    {
      int dow = RawFmtUtils.getDOW(date);
      return isWorkday(dow);
    }
}
