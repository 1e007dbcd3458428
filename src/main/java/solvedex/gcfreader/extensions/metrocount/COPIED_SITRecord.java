/*
 * Holds one site record as public mutable fields with defaults; the formatter's convert methods
 * fill it and replace the "DOC" record type with "SITE".
 */
package solvedex.gcfreader.extensions.metrocount;

import solvedex.traffic.formats.LatLongCoordinate;

public class COPIED_SITRecord {
  public String RECTYPE = "DOC";
  
  public String Site;
  public String Attrib;
  
  public String Init;
  public String Desc;
  public int Ln;	
  public int LnA;
  public int LnB;
  public int LnAX;
  public int LnBX;
  public int DirA;
  public int DirAX;
  public int DirB;
  public int DirBX;
  public int Mode;
  public int State;
  /**
   * Reads only the first two array entries and writes them space-separated in brackets, so {1.5,
   * 2.5} gives "[1.5 2.5]"; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public void setAttribLatLng(double latLng[]) {
    Attrib = "[" + latLng[0] + " " + latLng[1] + "]";
  }
  public int StateBits = 2031617;
  public int Spac = 1000;
  public int Length = 0;
  public long StrtTm;
  public long getTime() {return StrtTm;}

  public int Lockout = 20;
  public int DebA = 30;
  public int DebB = 30;
  
  /**
   * The reference is final, so the coordinate is updated in place through setFrom rather than
   * replaced.
   */
  public final LatLongCoordinate LatLng = new LatLongCoordinate();
  
  public String RemoteURL;
  public int Offset = 1000;
  public String ZoneName;
  public int ChannelMode = 0;
  public String RsuName = "MC5600";
  
}
