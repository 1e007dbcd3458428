/*
 * Mutable record of device startup state; laneCounts always holds four entries.
 */
package solvedex.filemanager.surveys.rr3;

public class RR3StartupInfo extends RR3BasicStartInfo {
  public boolean running;
  public long time;
  public int files;
  public int battery;
  public long memory;
  public int degreesc;
  public final int[] laneCounts = new int[4];
}
