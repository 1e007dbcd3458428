/*
 * Kinds of result an input can cause, each flagged by whether it changes counted vehicles.
 */
package solvedex.filemanager.videoplayer;

public enum InputCausedEvent {
    nothing(false),
    videocontrol(false),
    addgroup(true),
    addvehicle(true),
    startvehicle(true);

    public final boolean AffectsVehicles;

    InputCausedEvent(boolean affectsVehicles) {
        this.AffectsVehicles = affectsVehicles;
    }
}
