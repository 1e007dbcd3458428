/*
 * Turns a detection cluster, or any other sequence of detection events, into a line of text in the
 * format named by each enum constant. Each constant implements apply. eventstring also overrides
 * fromString so its text can be parsed back into a cluster, while the other constants inherit a
 * fromString that returns a cluster with no events. The svg format hands the work to a printer
 * class found by reflection.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionEvent;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmOptions;

import java.util.function.Function;

public  enum DetectionClusterFormatter implements Function<Iterable<DetectionEvent>,String>{
    
    clusterinfo {
        @Override
        public String apply(Iterable<DetectionEvent> t) {
            // Returns null for event sequences that are not clusters.
            if(t instanceof DetectionCluster)
                return toString((DetectionCluster) t);
            return null;
        }
        
        private String toString(DetectionCluster cluster) {
            StringBuilder result = new StringBuilder();
            // Output looks like "+72 15 2 2 2": direction sign with speed, then ID, A count, B
            // count and axle count.
            result.append(cluster.isDirectionPositive()?'+':'-');
            result.append(cluster.speedKphAsInt());
            result.append(' ');
            result.append(cluster.ID);
            result.append(' ');
            result.append(cluster.A().size());
            result.append(' ');
            result.append(cluster.B().size());
            result.append(' ');
            result.append(cluster.naxles());
            return result.toString();
        }
    },
    
    spacingstring{
        @Override
        public String apply(Iterable<DetectionEvent> t) {
            StringBuilder result = new StringBuilder();
            if(t instanceof DetectionCluster) {
                DetectionCluster cluster = (DetectionCluster) t;
                java.text.DecimalFormat df3 = new java.text.DecimalFormat("0.000");
                // Starts at pair 1 and writes each spacing in metres with three decimals and a
                // trailing space; input that is not a cluster gives an empty string.
                for(int i=1; i< cluster.pairs.size(); i++) {
                    result.append(df3.format(cluster.pairs.get(i).spacingM()));
                    result.append(' ');
                }
            }
            return result.toString();
        }
    },
    
    eventstring{
        @Override
        // event-pair-delta, i.e. A100B200A300B200A300B100
        public String apply(Iterable<DetectionEvent> t) {
            StringBuilder result = new StringBuilder();
            int i=0;
            long lastTime=0;
            for(DetectionEvent e: t) {
                // Added events are skipped and do not move lastTime, so each delta spans kept
                // events only; kept A at 1000, B at 1100 and A at 1400 give "A100B300A".
                if(!e.wasAdded()) {
                    if(i>0) {
                        long time = e.getTime() - lastTime;
                        result.append(time);
                    }
                    lastTime = e.getTime();
                    i++;
                    result.append(e.detectorID==0?'A':'B');
                }
            }
            return result.toString();
        }

        @Override
        public Iterable<DetectionEvent> fromString(String s, DetectionToVehicleAlgorithmOptions.DetectorSignalDelay delayOptions) {
            // The cluster gets ID 0, and the first event lands at time 0, so the source's absolute
            // times are not restored.
            DetectionCluster result = new DetectionCluster(0,delayOptions);
            StringBuilder newTimeStr = new StringBuilder();
            long currentTime=0;
            for(int i=0; i<s.length(); i++) {
                char c = s.charAt(i);
                if(Character.isDigit(c)) {
                    newTimeStr.append(c);
                } else {
                    long time=0;
                    if(newTimeStr.length() > 0)
                        time = Long.parseLong(newTimeStr.toString());
                    currentTime += time;
                    result.addEvent(currentTime, c=='A'?0:1);
                    newTimeStr = new StringBuilder();
                }
            }
            return result;
        }
    },
    
    svg {
        @Override
        @SuppressWarnings("unchecked")
        public String apply(Iterable<DetectionEvent> t) {
            
            try {
                // loaded by name, so the printer is optional at runtime
                Function<Iterable<DetectionEvent>,String> f = (Function<Iterable<DetectionEvent>, String>)
                        Class.forName("com.wellalin.trafficsensors2.io.DetectionClusterSVGFilePrinter").getConstructor().newInstance();
                return f.apply(t);
                
            }catch(Exception e) {
                // Any failure, including the class being absent or not a Function, yields null.
                return null;
            }
        }
    };

    
    /**
     * The default for formats without a parser ignores s and returns a new cluster with ID 0 and
     * no events added.
     */
    public Iterable<DetectionEvent> fromString(String s, DetectionToVehicleAlgorithmOptions.DetectorSignalDelay delayOptions) {
        DetectionCluster result = new DetectionCluster(0,delayOptions);
        return result;
    }
}
