/*
 * Describes one RR3 recording for display. Inherited site, info and user fields are exposed
 * through getters, and times and sizes are turned into text. The file also builds the local .BIN
 * file name from the station ID, start time and record ID.
 */
package solvedex.filemanager.surveys.rr3;

import solvedex.domod.DurationFormatter;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.GregorianCalendar;

public class RR3FileInfo extends RR3BasicStartInfo {
  public final int ID;
  protected long timeFrom;
  protected int minutes;
  protected boolean retrieved;
  protected String fileName;
  protected File localFile;
  protected long size;
  
  public RR3FileInfo(int id) {ID = id;}

  public int getID() {
    return ID;
  }

  public String getStationID() {
    return super.siteID;
  }

  public String getInfo1() {
    return super.info1;
  }

  public String getInfo2() {
    return super.info2;
  }

  public String getUserID() {
    return super.user;
  }
  
  /**
   * Reports local only when a local file was set and it exists on disk right now.
   */
  public boolean getIsLocal() {
    return (localFile != null)
        ? localFile.exists() : false;
  }
  
  public String getIsLocalStr() {return getIsLocal() ? "Y" : "N";}

  public String getFilename() {
    return fileName;
  }

  public String getRetrievedStr() {
    return retrieved ? "Y" : "N";
  }

  public String getTimeFrom() {
    return RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm")
            .format(timeFrom);
  }

  public String getTimeTo() {
    DurationFormatter ft = new DurationFormatter();
    ft.padZero = true;
    ft.addSpace = false;
    // Converts minutes to milliseconds before formatting, so 15 minutes becomes 900000.
    return ft.apply(minutes*60000);
  }

  public long getSize() {
    // Subtracts 2048 bytes and never goes below zero: 5000 gives 2952, and 1000 gives 0.
    return (size >= 2048)
        ? (size - 2048) : 0;
  }
  
  /**
   *
   * @return fileName of the file on the local system (type = .BIN)
   */
  public String getLocalFileName() {
    // Builds the name from the start time, station ID and record ID, then swaps any extension for
    // .BIN.
    GregorianCalendar startTime = RawFmtUtils.newGregorianCalendar(timeFrom);
    RawTrafficDataFilename name = RawTrafficDataFilename.create(getStationID(), startTime, ID);
    return name.toStringNoExt() + ".BIN";
  }
}
