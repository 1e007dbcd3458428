/*
 * Roundabout counting mode in which each click on a touch button, or each key bound to one,
 * records one finished vehicle whose channel and class come from that button. setupHeader replaces
 * all station channels with eight, an entry and an exit for each of four directions. createButtons
 * places eight buttons on a circle around a fixed centre, with entries green and exits red. The
 * drive_us_or_uk flag chooses which angle set is used for entries and which for exits. Each
 * vehicle is created, given its class and handed straight to closeCurrentVehicle, so no vehicle
 * stays open between inputs.
 */
package solvedex.filemanager.videoplayer;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleFieldsEnum;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class ModeCountByRoundaboutCarTruck implements ScreenCountingMode {
    private final TouchCounterLiteController parentController;

    ModeCountByRoundaboutCarTruck(TouchCounterLiteController controller) {
        parentController = controller;
    }

    @Override
    public void setupHeader(RawTrafficDataHeader header) {
        // Every existing channel is removed first, so only the eight added below remain.
        for(ChannelData cd :header.S.getAllChannels()) {
            header.S.removeChannel(cd.getChannelID());
        }
        addChannel(header.S, ChannelDirEnum.n, true);
        addChannel(header.S, ChannelDirEnum.e, true);
        addChannel(header.S, ChannelDirEnum.s, true);
        addChannel(header.S, ChannelDirEnum.w, true);
        addChannel(header.S, ChannelDirEnum.n, false);
        addChannel(header.S, ChannelDirEnum.e, false);
        addChannel(header.S, ChannelDirEnum.s, false);
        addChannel(header.S, ChannelDirEnum.w, false);
        header.VV.addField(VehicleFieldsEnum.vclass);
    }

    private void addChannel(RawTrafficDataStation S, ChannelDirEnum dir, boolean entry_exit) {
        // Entry channels use the direction's ordinal and exit channels add 10; e.g. a direction
        // with ordinal 2 gives entry channel 2 and exit channel 12.
        int channelID = dir.ordinal() + (entry_exit?0:10);
        ChannelData result = S.addChannel(channelID);
        // Entry channels set the from side and exit channels the to1 side, both with lane code 1.
        if(entry_exit) {
            result.from.setDir(dir);
            result.from.lane = ChannelLaneData.fromCode(1);
        }
        else {
            result.to1.setDir(dir);
            result.to1.lane = ChannelLaneData.fromCode(1);
        }
    }

    public static TouchButtonDefList createButtons(String cameraID, boolean drive_us_or_uk, TouchButtonStore touchButtonStore) throws Exception {
        TouchButtonDefList result = new TouchButtonDefList();


        // Buttons placed in a circle around the roundabout
        final double RADIUS=90.0;
        // TWEAK is added to every angle; at 0.0 it leaves the layout unchanged.
        final double TWEAK = 0.0;
        final int BTN_WIDTH=40;
        final int BTN_HEIGHT=20;
        String color_entry = "green";
        String color_exit = "red";

        // Note: 0,0 is top-left
        double[] radians_pos = new double[]{0.4 + TWEAK, 1.8707963267948966 + TWEAK, 3.541592653589793 + TWEAK, 5.0123889803846895 + TWEAK};
        double[] radians_neg = new double[]{-0.4 + TWEAK, 1.2707963267948965 + TWEAK, 2.741592653589793 + TWEAK, 4.41238898038469 + TWEAK};
        // true uses radians_pos for entries and radians_neg for exits; false swaps the two sets,
        // mirroring the layout.
        double[] radians_entry = drive_us_or_uk?radians_pos:radians_neg;
        double[] radians_exit = drive_us_or_uk?radians_neg:radians_pos;

        // Roundabout center
        final int X=350;
        final int Y=200;
        // X uses sin and Y uses cos around (350, 200), with Y growing downward; e.g. angle 0.4
        // gives X = 350 + 90 * 0.389 ≈ 385.0 and Y = 200 + 90 * 0.921 ≈ 282.9. Entries take angle
        // indexes 2, 1, 0, 3 with the values 1, 3, 5, 7.
        result.add(touchButtonStore.newTouchButton(cameraID, 1, X + RADIUS * Math.sin(radians_entry[2]), Y+RADIUS*Math.cos(radians_entry[2]), BTN_WIDTH, BTN_HEIGHT, color_entry, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 3, X + RADIUS * Math.sin(radians_entry[1]), Y+RADIUS*Math.cos(radians_entry[1]), BTN_WIDTH, BTN_HEIGHT, color_entry, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 5, X + RADIUS * Math.sin(radians_entry[0]), Y+RADIUS*Math.cos(radians_entry[0]), BTN_WIDTH, BTN_HEIGHT, color_entry, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 7, X + RADIUS * Math.sin(radians_entry[3]), Y+RADIUS*Math.cos(radians_entry[3]), BTN_WIDTH, BTN_HEIGHT, color_entry, null));
        // Exits repeat the index order 2, 1, 0, 3 with the exit angles and the values 11, 13, 15,
        // 17.
        result.add(touchButtonStore.newTouchButton(cameraID, 11, X + RADIUS * Math.sin(radians_exit[2]), Y+RADIUS*Math.cos(radians_exit[2]), BTN_WIDTH, BTN_HEIGHT, color_exit, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 13, X + RADIUS * Math.sin(radians_exit[1]), Y+RADIUS*Math.cos(radians_exit[1]), BTN_WIDTH, BTN_HEIGHT, color_exit, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 15, X + RADIUS * Math.sin(radians_exit[0]), Y+RADIUS*Math.cos(radians_exit[0]), BTN_WIDTH, BTN_HEIGHT, color_exit, null));
        result.add(touchButtonStore.newTouchButton(cameraID, 17, X + RADIUS * Math.sin(radians_exit[3]), Y+RADIUS*Math.cos(radians_exit[3]), BTN_WIDTH, BTN_HEIGHT, color_exit, null));


        return result;
    }

    @Override
    public InputCausedEvent clickedVideo(Long startTimeOfVideo, long videoCurrentTime, boolean btn_primary_or_secondary, TouchButtonDef button, int X, int Y) {
        // A click outside any button only shows its coordinates as debug feedback and counts
        // nothing.
        if(button==null) {
            parentController.userFeedback.showDebug(X+","+Y);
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
        // The vehicle is sent and cleared at once, so currentVehicle is null again after every
        // counted click.
        closeCurrentVehicle();

        return InputCausedEvent.addvehicle;
    }

    private void closeCurrentVehicle() {
        try {

            // There is no axle check or classification here, so any non-null vehicle is sent with
            // the class its caller set.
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
        return new PressedKeyCountByRoundaboutCarTruck(this, parentController);
    }
    
    static class PressedKeyCountByRoundaboutCarTruck implements EventHandler<KeyEvent> {

        private final TouchCounterLiteController parentController;
        private final ModeCountByRoundaboutCarTruck mode;

        private PressedKeyCountByRoundaboutCarTruck(ModeCountByRoundaboutCarTruck mode, TouchCounterLiteController controller) {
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

            // A key that is bound to no touch button does nothing.
            if(button == null) {
                return InputCausedEvent.nothing;
            }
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
