package solvedex.filemanager.plugins.threedimensional;

/**
 *
 * Base class for any object that is timed
 */
public abstract class ThreeDTimedObject {
   public long timeMSecs;
   
   /**
    * Converts milliseconds to fractional seconds, e.g. 1500 gives 1.5.
    */
   public final double timeSeconds() {
       return timeMSecs / 1000.0;
   }
}
