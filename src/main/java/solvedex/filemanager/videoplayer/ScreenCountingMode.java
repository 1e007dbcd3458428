package solvedex.filemanager.videoplayer;

import solvedex.traffic.formats.RawTrafficDataHeader;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public interface ScreenCountingMode {
    /**
     * Set up properties in RawTrafficDataHeader.S (required stations)
     * and RawTrafficDataHeader.VV (required vehicle fields)
     */
    void setupHeader(RawTrafficDataHeader header);

    /**
     *
     * @param startTimeOfVideo          Start time of the video. Can be null.
     * @param clickTimeRelativeToVideo  Time into the video
     * @param btn_primary_or_secondary  True if primary mouse button, False if secondary
     * @param touchButton               The button pressed. Can be null.
     * @param click_X                   X pixel when clicked
     * @param click_Y                   Y pixel when clicked
     * @return the kind of event the click caused
     */
    InputCausedEvent clickedVideo(Long startTimeOfVideo, long clickTimeRelativeToVideo, boolean btn_primary_or_secondary, TouchButtonDef touchButton, int click_X, int click_Y);

    /**
     * @param controller The parent
     * @return the handler for typed keys in this mode
     */
    EventHandler<? super KeyEvent> getKeyTyped(TouchCounterLiteController controller);
}
