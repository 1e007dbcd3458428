package solvedex.gcfreader.exports.multi.dailyscreenline;

/**
 * Holds the five per-day volume measures for one direction.
 */
public class OneLineDayForDirValues {

   public Number Vol;
   public Number AM_8_9;
   public Number AM_7_10;
   public Number PM_15_16;
   public Number PM_15_18;

}
