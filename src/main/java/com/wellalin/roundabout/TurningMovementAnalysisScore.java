/*
 * Tallies results separately for entries and for exits: per leg, the number of matched and
 * unmatched events and the sum of matched probabilities. The arrays have nine slots so that leg
 * IDs index them directly.
 */
package com.wellalin.roundabout;

public class TurningMovementAnalysisScore {
    public final EntryExitScore entries = new EntryExitScore();

    public class EntryExitScore {
        public final int[] Matched = new int[9];

        public int Matched() {
            int result = 0;
            for (int v : Matched) result += v;
            return result;
        }

        public final int[] UnMatched = new int[9];

        public int UnMatched() {
            int result = 0;
            for (int v : UnMatched) result += v;
            return result;
        }

        public int total() {
            return Matched() + UnMatched();
        }

        public int total(int legDirID) {
            return Matched[legDirID] + UnMatched[legDirID];
        }

        public final double[] Score = new double[9];

        public double getAverageScore(int legDirID) {
            // Averages over matched events only; it is 0 when a leg has no match.
            return Matched[legDirID] > 0 ? Score[legDirID] / Matched[legDirID] : 0;
        }

        public double getTotalScore() {
            double result = 0;
            for (double v : Score) result += v;
            return result;
        }

        /**
         * Divides by all events, unmatched included: scores 0.8 and 0.6 with 2 unmatched give 1.4
         * / 4 = 0.35.
         */
        public double getAverageScore() {
            int t = total();
            return t > 0 ? getTotalScore() / t : 0;
        }


        /**
         * A null movement or one with probability 0 or below counts as unmatched.
         */
        public void addToScore(int legID, RoundaboutExitComputer.RoundaboutTurningMovement movement) {
            if (movement == null) UnMatched[legID]++;
            else {
                if (movement.probability > 0) {
                    Score[legID] += movement.probability;
                    Matched[legID]++;

                }
                else
                    UnMatched[legID]++;
            }
        }


    }

    public final EntryExitScore exits = new EntryExitScore();


}
