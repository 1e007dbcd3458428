/*
 * Holds per-classification counts for one time period of one day, split into an A array and a B
 * array. As the getters read them, A belongs to the direction where cardinalDirection is true and
 * B to the other. Both arrays are indexed by a classification's getTC() value and have one slot
 * more than there are classifications. reset and setFrom let an instance be reused or copied in
 * place, addCounts sums another period into it, and the getters total by direction, by
 * classification or by the pedestrian and vehicle flags.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

 public class VicDOTPSchoolCrossingPeriodCount {
        public long        date;
        /**
         * Two-element arrays of {hour, minute}.
         */
        public final int[]         StartTime = new int[2];
        public final int[]         EndTime = new int[2];
        public final int[] A_Counts = new int[1 + VicDOTPSchoolCrossingClassification.values().length];
        public final int[] B_Counts = new int[1 + VicDOTPSchoolCrossingClassification.values().length];

        VicDOTPSchoolCrossingPeriodCount(long date, int startHourOfDay, int startMinute, int durationMinutes) {
            this.date = date;
            this.StartTime[0] = startHourOfDay;
            this.StartTime[1] = startMinute;
            // End is start plus duration in minutes, split back into hour and minute: 8:45 for 30
            // minutes gives 555, so 9 and 15. There is no wrap at midnight, so 23:45 plus 30 gives
            // 24:15.
            int endMinutes = (startHourOfDay * 60) + startMinute + durationMinutes;
            int endHourOfDay = endMinutes/60;
            this.EndTime[0] = endHourOfDay;
            this.EndTime[1] = endMinutes - (endHourOfDay * 60); //remaining minutes.
        }
        
        /**
         * Clears the date and times as well as the counts, so the times read 0:00 until set again.
         */
        public void reset() {
            this.date = 0L;
            this.StartTime[0] = 0;
            this.StartTime[1] = 0;
            this.EndTime[0] = 0;
            this.EndTime[1] = 0;
            for (int i=0; i< this.A_Counts.length; i++) {
                this.A_Counts[i] = 0;
                this.B_Counts[i] = 0;
            }
        }
        
        /**
         * Copies into the existing arrays instead of replacing them, since they are final; both
         * instances have arrays of the same length.
         */
        protected void setFrom(VicDOTPSchoolCrossingPeriodCount other) {
            this.date = other.date;
            this.StartTime[0] = other.StartTime[0];
            this.StartTime[1] = other.StartTime[1];
            this.EndTime[0] = other.EndTime[0];
            this.EndTime[1] = other.EndTime[1];
            for (int i=0; i< this.A_Counts.length; i++) {
                this.A_Counts[i] = other.A_Counts[i];
                this.B_Counts[i] = other.B_Counts[i];
            }
        }
        
        /**
         * Only the counts are summed, and the date and times of this period stay as they were. A
         * null argument adds nothing.
         */
        protected void addCounts(VicDOTPSchoolCrossingPeriodCount other) {
            if (other == null) {
                return;
            }
            for (int i=0; i< this.A_Counts.length; i++) {
                this.A_Counts[i] += other.A_Counts[i];
                this.B_Counts[i] += other.B_Counts[i];
            }
        }
        
        public int PedestrianCounts(boolean cardinalDirection) {
            int result = 0;
            for (VicDOTPSchoolCrossingClassification c: VicDOTPSchoolCrossingClassification.values()) {
                if (c.isPedestrian()) {
                    if (cardinalDirection) {
                        result += this.A_Counts[c.getTC()];
                    } else {
                        result += this.B_Counts[c.getTC()];
                    }
                }
            }
            return result;
        }
        
        /**
         * Counts both directions of the three child classes; adults and supervisors are not
         * included.
         */
        public int getStudentPedestrianCount() {
            return this.getCount(VicDOTPSchoolCrossingClassification.PrePrimaryChildren)
                    + this.getCount(VicDOTPSchoolCrossingClassification.PrimaryChildren)
                    + this.getCount(VicDOTPSchoolCrossingClassification.SecondaryChildren);
        }
        
        public int getCount(VicDOTPSchoolCrossingClassification tc) {
            return this.A_Counts[tc.getTC()]
                    + this.B_Counts[tc.getTC()]; 
        }
        
        public int getCount(boolean cardinalDirection,VicDOTPSchoolCrossingClassification tc) {
            return cardinalDirection ? this.A_Counts[tc.getTC()] : this.B_Counts[tc.getTC()]; 
        }
        
         public int getVehicleCounts(boolean cardinalDirection) {
            int result = 0;
            for (VicDOTPSchoolCrossingClassification c: VicDOTPSchoolCrossingClassification.values()) {
                // isVehicle is read as a field here, while pedestrians are chosen with the
                // isPedestrian() method.
                if (c.isVehicle) {
                    result += this.getCount(cardinalDirection, c);
                }
            }
            return result;
        }
         
        public int getVehicleCounts() {
            return this.getVehicleCounts(true)
                    + this.getVehicleCounts(false);
        }
    
    }
