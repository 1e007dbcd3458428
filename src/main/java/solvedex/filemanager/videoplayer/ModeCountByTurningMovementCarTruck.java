/*
 * Turning-movement counting mode in which each click on a touch button, or each typed key bound to
 * one, records one closed vehicle with the button's channel and class. setupHeader only adds the
 * vehicle class field and keeps the existing channels. Key input also starts a click animation on
 * the matching on-screen button before the vehicle is recorded. currentVehicle never stays set
 * between inputs, because each vehicle is sent and then cleared in closeCurrentVehicle.
 */
package solvedex.filemanager.videoplayer;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class ModeCountByTurningMovementCarTruck implements ScreenCountingMode {
    private final TouchCounterLiteController parentController;

    ModeCountByTurningMovementCarTruck(TouchCounterLiteController controller) {
        parentController = controller;
    }

    @Override
    public void setupHeader(RawTrafficDataHeader header) {
        header.VV.addField(VehicleFieldsEnum.vclass);
    }

    @Override
    public InputCausedEvent clickedVideo(Long startTimeOfVideo, long videoCurrentTime, boolean btn_primary_or_secondary, TouchButtonDef button, int X, int Y) {
        if(button==null) {
            // Clicks outside any button are ignored without feedback.
            return InputCausedEvent.nothing;
        }
        int vclass = button.classcode;
        parentController.touchCounterLiteEngine.currentVehicle = VehicleRecWrapper.createFromClick(
                startTimeOfVideo, videoCurrentTime,
                button.channelID, X, Y,
                parentController.touchCounterLiteEngine.vehicleClassifier,
                parentController.getChannelname
        );
        parentController.touchCounterLiteEngine.currentVehicle.setVehClass(vclass);
        // The vehicle is sent and cleared immediately, so each click counts exactly one vehicle.
        closeCurrentVehicle();

        return InputCausedEvent.addvehicle;
    }

    private void closeCurrentVehicle() {
        try {
            if(parentController.touchCounterLiteEngine.currentVehicle!=null) {
                parentController.touchCounterLiteEngine.receiveVehicle.accept(parentController.touchCounterLiteEngine.currentVehicle);
            }
        }
        finally {
            // Clearing in finally empties currentVehicle even if the receiver throws.
            parentController.touchCounterLiteEngine.clearCurrentVehicle();
        }
    }

    @Override
    public EventHandler<? super KeyEvent> getKeyTyped(TouchCounterLiteController controller) {
        return new PressedKeyCountByTurningMovementCarTruck(this, parentController);
    }

    static class PressedKeyCountByTurningMovementCarTruck implements EventHandler<KeyEvent> {

        private final TouchCounterLiteController parentController;
        private final ModeCountByTurningMovementCarTruck mode;

        private PressedKeyCountByTurningMovementCarTruck(ModeCountByTurningMovementCarTruck mode, TouchCounterLiteController controller) {
            parentController = controller;
            this.mode = mode;
        }

        @Override
        public void handle(KeyEvent key) {
            key.consume();
            // Keys act only while the video is active and has a start time; otherwise they are
            // consumed and ignored.
            if(!parentController.touchCounterLiteEngine.video.isActive()) return;
            long time = parentController.touchCounterLiteEngine.video.getCurrentTime();
            Long startTime = parentController.touchCounterLiteEngine.getCurrentVideoStartTime();
            if(startTime==null) return;
            InputCausedEvent k = inputKey(startTime, time, key.getCharacter());
            parentController.handleInputResponse(k);
        }

        private InputCausedEvent inputKey(long startTimeOfVideo, long timeInVideo, String keyValue) {
            if(keyValue.length()==0) {
                return InputCausedEvent.nothing;
            }

            // Video Control?
            VideoControlKey vck = VideoControlKey.getKey(keyValue.charAt(0));
            if(vck!=null) {
                vck.execute(parentController.touchCounterLiteEngine.video);
                return InputCausedEvent.videocontrol;
            }

            // Touch button bound to this key?
            TouchButtonDef button = parentController.touchCounterLiteEngine.getTouchButtonFromChar(keyValue.charAt(0));

            if(button == null) {
                return InputCausedEvent.nothing;
            }
            // The polygon is looked up by the key's button ID, and its animation starts before the
            // vehicle is created.
            TouchCounterLiteController.VideoButtonPolygon btn = parentController.getVideoButtonPolygon(button.getButtonID());
            btn.startClickAnimation(200L);
            // A key press has no pointer position, so 0, 0 is stored as the click location.
            parentController.touchCounterLiteEngine.currentVehicle = VehicleRecWrapper.createFromClick(
                    startTimeOfVideo, timeInVideo,
                    button.channelID, 0, 0,
                    parentController.touchCounterLiteEngine.vehicleClassifier, // vc
                    parentController.getChannelname // cd
            );
            parentController.touchCounterLiteEngine.currentVehicle.setVehClass(button.classcode);
            mode.closeCurrentVehicle();
            return InputCausedEvent.addvehicle;
        }
    }
}
