/*
 * Activity codes used in event files. The enum name is the activity ID, toString shows the title
 * when one is given, and several constants override getDatabaseID to add an "f_" prefix, so a
 * lookup by database ID must scan all constants.
 */
package solvedex.fieldteam.surveys;

public enum FieldTeamEventActivityEnum
{
  photo_profile (null) { public @Override boolean isPhoto() {return true;}},
  /**
   * rawdata alone reports isRawdata true, just as photo_profile alone reports isPhoto true.
   */
  rawdata (null) {
    public @Override String getDatabaseID() {return "f_"+name();}
    public @Override boolean isRawdata() {return true;}
  },
  
  scan_in  (null),
  scan_out  (null),
  startvehicle (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      },
  track_depart  ("Going to"),
  track_arrive  ("Arrived at"),
  
  //note: the database ID of these activities carries an "f_" prefix
  setspeed (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      },
  setnumcounters (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      },
  setsurfacetype (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      },
  setfailuretype (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      },
  countredo (null) 
      {
        public @Override String getDatabaseID() {return "f_"+name();}
      }
  ;
  
  
  private final String title;

  FieldTeamEventActivityEnum(String t)
  {
    title = t;
  }
  
  public @Override String toString() {return title != null ? title : name();}
  
  public boolean isRawdata()
  {
    return false;
  }
  
  public boolean isPhoto()
  {
    return false;
  }
  
  public String getDatabaseID()
  {
    return name();
  }
  
  public String getActivityID()
  {
    return name();
  }
  
  public static FieldTeamEventActivityEnum fromActivityID(String value)
  {
    // Exact, case-sensitive match on the constant name; an unknown value throws
    // IllegalArgumentException and null throws NullPointerException.
    return FieldTeamEventActivityEnum.valueOf(value);
  }
  
  /**
   * Linear search: for example, "f_setspeed" finds setspeed while "setspeed" finds nothing; null
   * or no match returns null.
   */
  public static FieldTeamEventActivityEnum fromDatabaseID(String dbvalue)
  {
    if(dbvalue == null) return null;
    for(FieldTeamEventActivityEnum e: FieldTeamEventActivityEnum.values())
    {
      if(e.getDatabaseID().equals(dbvalue)) return e;
    }
    return null;
  }
}
