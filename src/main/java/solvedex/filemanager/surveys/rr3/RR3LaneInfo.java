/*
 * Fixed table of 14 direction and lane codes, each paired with a readable label. getItem looks up
 * an entry by code. Entries display as their label, so the list can feed a chooser directly.
 */
package solvedex.filemanager.surveys.rr3;

import java.util.ArrayList;
import java.util.List;

public class RR3LaneInfo {
  public final List<RR3LaneInfoItem> lanes = new ArrayList<>();
  
  public RR3LaneInfo() {
    lanes.add(new RR3LaneInfoItem("N","North"));
    lanes.add(new RR3LaneInfoItem("S","South"));
    lanes.add(new RR3LaneInfoItem("E","East"));
    lanes.add(new RR3LaneInfoItem("W","West"));

    lanes.add(new RR3LaneInfoItem("NS","North and South"));
    lanes.add(new RR3LaneInfoItem("EW","East and West"));

    lanes.add(new RR3LaneInfoItem("N1","North Lane 1"));
    lanes.add(new RR3LaneInfoItem("N2","North Lane 2"));

    lanes.add(new RR3LaneInfoItem("S1","South Lane 1"));
    lanes.add(new RR3LaneInfoItem("S2","South Lane 2"));

    lanes.add(new RR3LaneInfoItem("E1","East Lane 1"));
    lanes.add(new RR3LaneInfoItem("E2","East Lane 2"));

    lanes.add(new RR3LaneInfoItem("W1","West Lane 1"));
    lanes.add(new RR3LaneInfoItem("W2","West Lane 2"));
  }
  
  /**
   * Matching ignores case, so "n1" finds North Lane 1. A null or unknown code returns null.
   */
  public RR3LaneInfoItem getItem(String from) {
    if (from == null) {return null;}
    for (RR3LaneInfoItem result : lanes) {
      if (from.equalsIgnoreCase(result.ID)) {return result;}
    }
    return null;
  }

  /**
   * Inner, non-static class, so each item belongs to a table instance.
   */
  public class RR3LaneInfoItem {
    final String dir, ID;
    public RR3LaneInfoItem(String id, String direction) {
      this.ID = id;
      this.dir = direction;
    }
    @Override
    public String toString() {
      return dir;
    }
  }
}
