/*
 * Counting mode in which a click starts a vehicle, digit keys add axle groups, and a special-class
 * letter key or the next click closes it. A primary click starts a vehicle and closes it at once
 * as a car. A secondary click starts one marked as a truck and leaves it open for keys. Clicks and
 * keys share the engine's currentVehicle. closeCurrentVehicle classifies and sends it to
 * receiveVehicle only when it has at least one axle, then always clears it.
 */
package solvedex.filemanager.videoplayer;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class ModeCountByGroupsAndSpecialClasses implements ScreenCountingMode {

    private final TouchCounterLiteController parentController;

    public ModeCountByGroupsAndSpecialClasses(TouchCounterLiteController touchCounterLiteController) {
        parentController = touchCounterLiteController;
    }

    @Override
    public void setupHeader(RawTrafficDataHeader header) {
        // A single channel 0 is used, the same channel as the fallback button that start adds.
        header.S.addChannel(0);
        header.VV.addField(VehicleFieldsEnum.vclass);
        header.VV.addField(VehicleFieldsEnum.naxles);
        header.VV.addField(VehicleFieldsEnum.ngroups);
        header.VA.addField(AxleFieldsEnum.aspace);
    }

    @Override
    public InputCausedEvent clickedVideo(Long videoStartTime, long time, boolean btn_primary_or_secondary, TouchButtonDef touchButton, int X, int Y) {
        if(btn_primary_or_secondary) {
            // Primary mouse press counts a car straight away
            return clickedCar(videoStartTime, time, touchButton, X, Y);
        }
        else {
            return start(videoStartTime, time, touchButton, X, Y, false);
        }
    }

    private InputCausedEvent clickedCar(Long d, long time, TouchButtonDef touchButton, int X, int Y) {
        InputCausedEvent result = start(d, time, touchButton, X, Y, true);
        // Only a vehicle that actually started is closed as a car; a pause for a missing start
        // time or a missed button is returned unchanged.
        if(result == InputCausedEvent.startvehicle) {
            // Assume car by default
            SpecialClassKey.c.setAs(
                    parentController.touchCounterLiteEngine.vehicleClassifier, 
                    parentController.touchCounterLiteEngine.currentVehicle.getObs()
            );
            closeCurrentVehicle();
            return InputCausedEvent.addvehicle;
        }
        return result;
    }

    private void closeCurrentVehicle() {
        try {
            // A vehicle with zero axles is dropped without being classified or sent.
            if (parentController.touchCounterLiteEngine.currentVehicle != null && parentController.touchCounterLiteEngine.currentVehicle.getObs().naxles() > 0) {
                parentController.touchCounterLiteEngine.vehicleClassifier.assignVehClass(parentController.touchCounterLiteEngine.currentVehicle.getObs());
                parentController.touchCounterLiteEngine.receiveVehicle.accept(parentController.touchCounterLiteEngine.currentVehicle);
            }
        } finally {
            // Clearing in finally removes the current vehicle even if classification or the
            // receiver throws.
            parentController.touchCounterLiteEngine.clearCurrentVehicle();
        }
    }

    private InputCausedEvent start(Long d, long timeInVideo, TouchButtonDef button, int X, int Y, boolean carOrTruck) {
        // Any open vehicle is closed first, so a new click finishes the previous truck before
        // starting the next vehicle.
        closeCurrentVehicle();
        if(d!=null) {
            if(button==null) {
                // A click that hits no button is refused once any button exists. When the list is
                // empty, a button with ID -1 on channel 0 is added and used. That makes the list
                // non-empty, so any later missed click pauses the video.
                if(parentController.touchCounterLiteEngine.buttons.size() > 0) {
                    parentController.touchCounterLiteEngine.video.pause("Please use one of the touch buttons [" + X + ", " + Y + "]");
                    return InputCausedEvent.videocontrol;
                }
                button = new TouchButtonDef();
                button.buttonID = -1L;
                button.channelID = 0;
                parentController.touchCounterLiteEngine.buttons.add(button);
            }
            parentController.touchCounterLiteEngine.currentVehicle = VehicleRecWrapper.createFromClick(
                    d, timeInVideo,
                    button.channelID, X, Y,
                    parentController.touchCounterLiteEngine.vehicleClassifier,
                    parentController.getChannelname
            );
            // carOrTruck true means car, so isTruck is its negation.
            parentController.touchCounterLiteEngine.currentVehicle.isTruck = !carOrTruck;
            return InputCausedEvent.startvehicle;
        }
        parentController.touchCounterLiteEngine.video.pause("You must set the video start time!");
        return InputCausedEvent.videocontrol;
    }

    @Override
    public EventHandler<? super KeyEvent> getKeyTyped(TouchCounterLiteController controller) {
        return new ClassKeyTyped(this, controller);
    }

    static class ClassKeyTyped implements EventHandler<KeyEvent> {

        private final ModeCountByGroupsAndSpecialClasses mode;
        private final TouchCounterLiteController parentController;

        ClassKeyTyped(ModeCountByGroupsAndSpecialClasses mode, TouchCounterLiteController controller) {
            this.mode = mode;
            parentController = controller;
        }

        @Override
        public void handle(KeyEvent key) {
            key.consume();
            // Keys are consumed in every case but only act when video.isActive() is false.
            if (parentController.touchCounterLiteEngine.video.isActive()) return;
            long timeInVideo = parentController.touchCounterLiteEngine.video.getCurrentTime();
            InputCausedEvent k = inputKey(timeInVideo, key.getCharacter());
            parentController.handleInputResponse(k);
        }

        private InputCausedEvent inputKey(long timeInVideo, String keyValue) {
            // With no open vehicle or an empty character nothing happens, and video control keys
            // are not checked either.
            if(parentController.touchCounterLiteEngine.currentVehicle==null || keyValue.length()==0) {
                return InputCausedEvent.nothing;
            }

            // Video Control?
            VideoControlKey vck = VideoControlKey.getKey(keyValue.charAt(0));
            if(vck!=null) {
                vck.execute(parentController.touchCounterLiteEngine.video);
                return InputCausedEvent.videocontrol;
            }

            // Press 0 - 9?
            int num = -1;
            try {
                // A failed parse leaves num at -1, which sends the key to special-class matching;
                // e.g. "3" adds group 3, while "c" is tried against the special classes.
                num = Integer.parseInt(keyValue);
            } catch(Exception e) {
            }
            if(num==-1) {
                // Special Classification?
                for(SpecialClassKey sck : SpecialClassKey.values()) {
                    // Compares the key with the first letter of each SpecialClassKey name in
                    // declaration order, so the first match wins; a match sets the class, records
                    // the key on the wrapper and closes the vehicle.
                    if(keyValue.charAt(0) == sck.name().charAt(0)) {
                        sck.setAs(parentController.touchCounterLiteEngine.vehicleClassifier, parentController.touchCounterLiteEngine.currentVehicle.getObs());
                        parentController.touchCounterLiteEngine.currentVehicle.specialClassKey = sck;
                        mode.closeCurrentVehicle();
                        return InputCausedEvent.addvehicle;
                    }
                }
                // Something else like 'enter', 'shift', 'letter a', etc
                return InputCausedEvent.nothing;
            }

            // Group category
            parentController.touchCounterLiteEngine.vehicleClassifier.addGroup(parentController.touchCounterLiteEngine.currentVehicle.getObs(), num);
            // The vehicle stays open after a group, so more digits can follow before a class key
            // closes it.
            return InputCausedEvent.addgroup;
        }
    }
}
