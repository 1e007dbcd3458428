/*
 * Chooses how the size of a left vehicle is compared with that of a right vehicle. get returns the
 * right measurement minus the left one, and getLength returns the left measurement the method
 * uses. The mixed method compares the right wheelbase with the left length and adds back an
 * expected gap of 1.8 m plus 8% of the left length.
 */
package solvedex.matchvehiclesets;

import solvedex.traffic.formats.VehicleRec;

public enum ComputeLengthDiffMethodEnum {

    leftLength_rightLength {
        @Override
        public double get(VehicleRec left, VehicleRec right) {
            return right.lengthMeters - left.lengthMeters;
        }

        @Override
        public double getLength(VehicleRec left) {
            return left.lengthMeters;
        }
    },
    leftWheelbase_rightWheelbase {
        @Override
        public double get(VehicleRec left, VehicleRec right) {
            return right.wheelbaseMeters - left.wheelbaseMeters;
        }

        @Override
        public double getLength(VehicleRec left) {
            return left.wheelbaseMeters;
        }
    },
    leftLength_rightWheelbase {
        @Override
        public double get(VehicleRec left, VehicleRec right) {
            // A left length of 10 m gives an expected gap of 1.8 + 0.8 = 2.6 m, so a right
            // wheelbase of 7.4 m yields 7.4 - 10 + 2.6 = 0.
            return right.wheelbaseMeters - left.lengthMeters + getExpectedLengthDiff(left);
        }

        private double getExpectedLengthDiff(VehicleRec left) {
            return 1.8 + left.lengthMeters*0.08;
        }

        @Override
        public double getLength(VehicleRec left) {
            return left.lengthMeters;
        }
    };

    public abstract double get(VehicleRec left, VehicleRec right);

    public abstract double getLength(VehicleRec left);

}
