package com.wellalin.trafficsensors2;

public class DetectionToVehicleAlgorithmOptions {
     /** Options for how detections are combined into clusters. */
    public DetectionToVehicleAlgorithmOptions() {
    }
    
    /** How long a detection cluster waits before being sent for processing.
    * De facto this means that a detection channel is absent from traffic for this time.
     */
    public long CLUSTER_TIMEOUT = 1500;

    /** How long to lockout subsequent detections from the same axle on channel A. Usually about 20 milliseconds */
    public long LOCKOUT_A = 20;
    /** How long to lockout subsequent detections from the same axle on channel B. Usually about 20 milliseconds */
    public long LOCKOUT_B = 20;
    
    public final DetectorSignalDelay SIGNAL_DELAY = new DetectorSignalDelay();

    /** Only values equal are used */
    public final DetectorSpacing SPACING = new DetectorSpacing();
    
    public double MAX_SPEED_KPH = 150.0;
    
    /** If false, close pairs are not removed. */
    public boolean REMOVE_CLOSE_PAIRS = true;
    
    /** Admit biased analysis but have the data displayed.
    * if true the average car length is used.
    */
    public boolean FIX_REMAINING_UNPAIRED = true;

    
    
    public final QCSpacingParameterValue CAR_LENGTH_M = QCSpacingParameters.createSimple(2.2, 2.75, 3.75);
    
    /** The limits on the space between consecutive axles */
    public final QCSpacingParameters QC = new QCSpacingParameters();

    

    
    public void copyFrom(DetectionToVehicleAlgorithmOptions other) {
        CLUSTER_TIMEOUT = other.CLUSTER_TIMEOUT;
        LOCKOUT_A = other.LOCKOUT_A;
        LOCKOUT_B = other.LOCKOUT_B;
        SPACING.copyFrom(other.SPACING);
        this.SIGNAL_DELAY.copyFrom(other.SIGNAL_DELAY);
        MAX_SPEED_KPH = other.MAX_SPEED_KPH;
        CAR_LENGTH_M.setFrom(other.CAR_LENGTH_M);
        REMOVE_CLOSE_PAIRS = other.REMOVE_CLOSE_PAIRS;
        FIX_REMAINING_UNPAIRED = other.FIX_REMAINING_UNPAIRED;
        QC.setFrom(other.QC);
    }

    @Override
    public String toString() {
        return SPACING + " " + LOCKOUT_A + "," + LOCKOUT_B + " [" + SIGNAL_DELAY.toString() + "]"; 
    }
    
    /**
     * Always true; no option changes it.
     */
    public boolean isBidirectional() {
        return true;
    }

    
    /**
     * Any positive value means that the crossing is in the up direction */
    public static class DetectorSignalDelay {

        /** 0 is channel A, 1 is channel B */
        private final int[] value = new int[] { 0,0 };
        
        /** @param A_or_B_hit_first true for the channel A delay, false for channel B */
        public int get(boolean A_or_B_hit_first) {
            return this.value[A_or_B_hit_first ? 0 : 1];
        }
        
        /** Crossing time from the A and B event times, corrected with the signal delay */
        public long getCrossingTime(long AEventtime, long BEventtime) {
            // Positive when A fired before B.
            return getCrossingTime(BEventtime - AEventtime);
        }

        
        /** Correct the crossing time with the signal delay */
        public long getCrossingTime(long detectorCrossingTime) {
            // Picks the A delay for a positive crossing time and the B delay otherwise, including
            // zero, then subtracts it. Example: a crossing time of 50 with an A delay of 5 gives
            // 45.
            int delay = this.get(detectorCrossingTime > 0);
            return detectorCrossingTime - delay; 
        }
        
        public void set(int A, int B) {
            this.value[0] = A;
            this.value[1] = B;
        }
        
        public void setA(int v) {
            this.value[0] = v;
        }

        public void setB(int v) {
            this.value[1] = v;
        }
        
        public void copyFrom(DetectorSignalDelay other) {
            for(int i=0;i<this.value.length;i++) this.value[i] = other.value[i];
        }

        /** string representation */
        @Override
        public String toString() {
            return value[0] + "," + value[1];
        }
        
        
    }

}
