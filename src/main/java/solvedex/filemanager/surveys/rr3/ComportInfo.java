/*
 * Describes a serial port by its ID plus an optional description. Sorting and comparison use the
 * ID alone, through String.compareTo.
 */
package solvedex.filemanager.surveys.rr3;

public class ComportInfo implements Comparable<ComportInfo> {
 public final String ID;
 public String desc;

 public ComportInfo(String id) {
  this.ID = id;
 }

 @Override
 public String toString() {
  // Prints "null" for the description when it was never set.
  return ID + " " + desc;
 }

 @Override
 public int compareTo(final ComportInfo o) {
  return ID.compareTo(o.ID);
 }
}
