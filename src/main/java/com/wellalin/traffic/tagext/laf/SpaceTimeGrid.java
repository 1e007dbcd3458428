package com.wellalin.traffic.tagext.laf;

import solvedex.traffic.formats.VehicleRec;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/**
 * Basically a 2 dimensional array of seconds by meters, with true showing the cell is occupied by a vehicle
 * and false showing an empty cell.
 */

public class SpaceTimeGrid implements Consumer<Collection<VehicleRec>> {

    public final long startingTime;
    public final boolean[][] occupancy; // pairs of seconds-meters
    public final int channelID;
    protected int drawIndex;// the row that it will be drawn

    public SpaceTimeGrid(int channelID, long startingTime, int seconds, int meters) {
        this.startingTime = startingTime;
        occupancy = new boolean[seconds][meters]; // [x][y]
        this.channelID = channelID;
    }

    public int getDurationInSeconds() {
        return occupancy.length;
    }

    public int getDistanceInMeters() {
        return occupancy[0].length; // may be 0
    }

    @Override
    public void accept(Collection<VehicleRec> vehicles) {
        // the function is executed on each vehicle
        for (VehicleRec veh : vehicles) {
            if (this.channelID >= 0) {
                if (veh.channelID != this.channelID) {
                    continue; // next vehicle
                }
            }
            this.apply(veh);// apply this
        }
    }

    static class LengthOfVehicleInMeters implements ToIntFunction<VehicleRec> {

        @Override
        public int applyAsInt(VehicleRec veh) {
            if (veh.lengthMeters > 0.5) //0.5 not 0 , when values are read from a file this may be an extremely small number !
            {
                return (int) Math.round(veh.lengthMeters);
            }
            if (veh.wheelbaseMeters > 0.5) {
                return (int) Math.round(veh.wheelbaseMeters + 1.5);
            }
            return 4;
        }
    }

    final ToIntFunction<VehicleRec> lengthOfVehicleInMetersFunction = new LengthOfVehicleInMeters();

    private boolean apply(VehicleRec veh) {
        int durationInSecondsOfGrid = this.getDurationInSeconds();
        if (veh.getTime() < startingTime) {
            // the grid starts after the vehicle has passed through
            return false;
        }
        // time which needs to pass before the vehicle is visible on the left side,
        // stored negated: ALWAYS smaller or equal to 0
        long timeToAppearMSecs = startingTime - veh.getTime();

        if (-timeToAppearMSecs > durationInSecondsOfGrid * 1000) {
            // the grid ends before the vehicle will be visible on the left
            return false;
        }
        int lengthInMetersOfGrid = this.getDistanceInMeters();
        // the vehicle speed in meters per second 
        double speedInMetersPerSecond = veh.speedKph / 3.6; 
        // approximate length calculated from axle spacing + couple of meters
        int lengthOfVehicleInMeters = lengthOfVehicleInMetersFunction.applyAsInt(veh);
        // the vehicle starts to the left of the grid and moves with its speed
        double positionInMeters = (timeToAppearMSecs / 1000) * speedInMetersPerSecond;
        // do not draw the occupancy if the vehicle is to the left or to the right of the x limits
        for (int sec = 0; sec < durationInSecondsOfGrid; sec++) {            
            if (positionInMeters >= 0 && positionInMeters < lengthInMetersOfGrid) {
                for (int i = 0; i < lengthOfVehicleInMeters; i++) {
                    int m = (int) Math.rint(positionInMeters + i);                    
                    if (m < lengthInMetersOfGrid) {
                        occupancy[sec][m] = true;
                    }
                }
            }           
            // next vehicle position after one second
            positionInMeters += speedInMetersPerSecond * 1;
        }
        return true;
    }
}
