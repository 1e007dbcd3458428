/*
 * Maps run counts to experience levels, each with a threshold. fromRuntimes returns the last
 * declared level whose threshold is strictly below the count.
 */
package solvedex.gcfreader;

public enum GCFReaderApplicationUserExperienceLevelEnum {

  novice(0),
  experienced(10),
  advanced(50),
  power(150),
  highpowered(250),
  remarkable(400),
  exceptional(800),
  extraordinary(1200),
  master(1500),
  megamaster(2000),
  godlike(2500);

  public final int numberOfRuntimes;

  GCFReaderApplicationUserExperienceLevelEnum(int runtimes) {
    numberOfRuntimes = runtimes;
  }

  /**
   * Scans every level in declaration order, so the result depends on thresholds rising in that
   * order. For example, 50 gives experienced (50 is not above 50), 51 gives advanced, and any
   * count of 0 or less gives novice.
   */
  public static GCFReaderApplicationUserExperienceLevelEnum fromRuntimes(int runtimes) {
    GCFReaderApplicationUserExperienceLevelEnum result = novice;
    for (GCFReaderApplicationUserExperienceLevelEnum e : values()) {
      if (runtimes > e.numberOfRuntimes) {
        result = e;
      }
    }
    return result;
  }
}
