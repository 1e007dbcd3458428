/*
 * Possible traffic signal states, with none as one of them.
 */
package solvedex.tupiai.vrmodel;

public enum TrafficSignalEnum {
    none, green, orange, red;
}
