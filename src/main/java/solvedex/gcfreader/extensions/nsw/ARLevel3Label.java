/*
 * Maps a level 3 class number from 1 to 12 to its English label, from Short Vehicle up to Triple
 * Road Train.
 */
package solvedex.gcfreader.extensions.nsw;

import java.util.function.IntFunction;

public class ARLevel3Label implements IntFunction<String> {

    @Override
    public String apply(int index) {
        switch (index) {
            case 1: return "Short Vehicle";
            case 2: return "Short Vehicle Towing";
            case 3: return "Two Axle Truck";
            case 4: return "Three Axle Truck";
            case 5: return "Four Axle Truck";
            case 6: return "Three Axle Articulated Vehicle";
            case 7: return "Four Axle Articulated Vehicle";
            case 8: return "Five Axle Articulated Vehicle";
            case 9: return "Six Axle Articulated Vehicle";
            case 10: return "B Double";
            case 11: return "Double Road Train";
            case 12: return "Triple Road Train";
            // Zero, negative numbers and anything above 12 all land here, so the function never
            // returns null.
            default: return "Unknown";
        }
    }


}
