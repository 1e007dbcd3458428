/*
 * Scores how plausible a two-axle vehicle is by averaging a speed score and a length score, each
 * between 0 and 1.
 */
package com.wellalin.trafficsensors2;

    public enum Det2VehConfidenceEnum {
        Of2Axle {
            @Override
            public double get(double speedKph, double lengthM) {
                double result = 0;
                result += speed(Math.abs(speedKph)) / 2;
                result += length(lengthM) / 2;
                return result;
            }

            // The checks run in order, so 10–30 and 110–130 kph give 0.5, 30–40 and 100–110 give
            // 0.8, and 40–100 gives 1.
            private double speed(double speedKph) {
                if (speedKph < 10) return 0;
                if (speedKph > 130) return 0;
                if (speedKph < 30) return 0.5;
                if (speedKph > 110) return 0.5;
                if (speedKph > 100) return 0.8;
                if (speedKph < 40) return 0.8;
                return 1;
            }

            // For 3 m at 50 kph, get returns 0.5 + 0.5 = 1.
            private double length(double lengthM) {
                if (lengthM < 1) return 0;
                if (lengthM > 8) return 0;
                if (lengthM >= 2 && lengthM <= 4.5) return 1;
                if (lengthM < 2) return 0.5;
                if (lengthM > 4) return 0.5;
                return 0;
            }
        };
        public abstract double get(double speedKph,double lengthM);

    }
