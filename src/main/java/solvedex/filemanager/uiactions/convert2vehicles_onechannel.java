/*
 * Turns the detections on one channel of a raw count file into vehicle records. exec asks three
 * questions in a fixed order: the source channel, the lockout time in milliseconds, and the number
 * of output channels. If any prompt returns null, it returns before the file is loaded. It then
 * loads the row's full raw data and builds a runner from the single-channel estimation algorithm,
 * giving it a SelectFileAfterCompleted callback for completion. A blocking activity popup runs the
 * runner. Whether the action is enabled is decided by convert2vehicles._isDisabled.
 */
package solvedex.filemanager.uiactions;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmEstimationFromSingleChannel;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class convert2vehicles_onechannel extends AbstractUIAction {

    public convert2vehicles_onechannel(){
        super("Convert Single Channel to Vehicles", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return convert2vehicles._isDisabled(f);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        // Prompt which channel ID has the most vehicles
        Integer channelID = context.getPopupPrompter()
                .promptChannelID("Select an Input Channel",
                        "Choose the input channel that has the most coverage",
                        f.header(),
                        getHelpID());
        // A null channel means the prompt was cancelled, so the two later prompts are never shown.
        if (channelID == null) return;

        // Prompt for lockout time
        final Long lockoutTimeMSecs = context.getPopupPrompter()
                .promptLong("Enter lockout time",
                        new String[]{
                                "Enter time to filter out detector 'bounces'",
                                "Use the 'Detector Lockout Timing' chart to pick the value"
                        },
                        10L, null,
                        false, getHelpID());
        // The prompt offers 10 ms as its default, so accepting it unchanged filters bounces
        // shorter than that window.
        if (lockoutTimeMSecs == null) return;

        // Prompt for number of channels in the file to create
        final Long destNumChannels = context.getPopupPrompter()
                .promptLong("Enter number of Output Channels",
                        new String[]{"This is normally 1, but may be 2"},
                        1L,
                        null,
                        false,
                        getHelpID());
        if (destNumChannels == null) return;


        // The data is read only after all three prompts succeed, so cancelling never touches the
        // file.
        final RawTrafficDataPlusFilename rtd = context.getCurrentProject()
                .counts()
                .getRawCountData(f.getSrc(), true);
        final SelectFileAfterCompleted oncomplete = new SelectFileAfterCompleted(context.parentController());

        // No feedback initializer is supplied, so the activity popup runs without one.
        final Consumer<Predicate<Object>> initFeedback = null;
        // destNumChannels is narrowed with intValue(), so the usual entry of 1 (or 2) arrives
        // unchanged as an int.
        final Function<DoublePredicate,Exception> runner = DetectionToVehicleAlgorithmEstimationFromSingleChannel
                .createForRun(
                        rtd,
                        channelID,
                        lockoutTimeMSecs,
                        destNumChannels.intValue(),
                        oncomplete
                );
        final String pleaseWait = context.i18n().getResourceMessage("common.pleasewait");
        // The popup invokes the runner, a Function from a DoublePredicate to an Exception, and
        // shows the localized please-wait text under the action's title while it runs.
        context.getPopupWindows().showBasicBlockingActivity(getTitle(context), pleaseWait, runner, initFeedback);
    }
}
