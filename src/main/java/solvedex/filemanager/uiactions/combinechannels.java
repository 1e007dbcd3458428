/*
 * Merges single-channel recording files from the station of the selected file. The user first
 * picks a CombineChannelsMode, and a selector built from that mode filters the project's counts
 * for the station. The matching files go to a RunCombineChannelsBlockingActivity, which runs
 * inside a blocking popup. On completion, SelectFileAfterCompleted imports the merged file and
 * selects it.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.RunCombineChannelsBlockingActivity;
import solvedex.filemanager.UserInteraction;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.operators.CombineChannels;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class combinechannels extends AbstractUIAction {
    
    public combinechannels() {
        super("Merge single-channel IVR files", null, null);
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // Enabled only when the selected file has exactly one channel.
        return f.data.header.S.getNumberOfChannels() != 1;
    }

    protected static CombineChannels.CombineChannelsMode chooseOption(UserInteraction popup, String helpID)
    {
        List<CombineChannels.CombineChannelsMode> modeOptions = new ArrayList<>();
        CombineChannels.CombineChannelsMode[] modes = CombineChannels.CombineChannelsMode.values();
        // Every mode is offered, in declaration order.
        for (CombineChannels.CombineChannelsMode c : modes ) { modeOptions.add(c); }

        String result = popup.prompt("Select a channel combination method", 
                                 "Channels can be combined in various ways.\nChoose from one of the following", 
                                 modeOptions, null, helpID);
        if ( result == null ) {
            return null;
        }
        // valueOf needs the returned text to be an exact constant name; any other text throws
        // IllegalArgumentException.
        return CombineChannels.CombineChannelsMode.valueOf( result );                    
    }
    
    static class SelectSingleChannelVV implements Predicate<RawTrafficDataPlusFilenameAndTags> {
        /**
         * Filled in by exec before the selector is used; until then it is null.
         */
        CombineChannels.CombineChannelsMode channelidmode_existing_unique_directional;
        
        @Override
        public boolean test(RawTrafficDataPlusFilenameAndTags data) {
            // in "existing" mode every file qualifies
            return (
                    data.header().VV.isRecording()
                  && data.header().getNumberOfChannels() == 1
                )
                ||
                (
                   channelidmode_existing_unique_directional == CombineChannels.CombineChannelsMode.existing
                );
        }
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception 
    {
        final String stationID = f.getStationIDUpperCase();
        final SelectSingleChannelVV selector = new SelectSingleChannelVV();
        selector.channelidmode_existing_unique_directional = chooseOption(context.getPopupPrompter(), this.getHelpID());
        
        // A cancelled mode choice ends the action before any files are gathered.
        if ( selector.channelidmode_existing_unique_directional == null ) { return; }
        final MultiFileReceiverList filesThatCanMerge = context
            .getCurrentProject().getCountsForStationID(stationID, false, selector);
        // With no matching files the action ends silently and no popup is shown.
        if ( filesThatCanMerge.size() == 0 ) {
            return;
        }
        
        final RunCombineChannelsBlockingActivity run = new RunCombineChannelsBlockingActivity(
                filesThatCanMerge.asList(),
                context.getCurrentProject().getFileOperationsMan()
        );
        run.oncomplete = new SelectFileAfterCompleted(context.parentController());
        // The run receives the same mode the selector used, so filtering and merging agree.
        run.channelidmode_existing_unique_directional = selector.channelidmode_existing_unique_directional;
        run.stationID = stationID;
        // No feedback initializer is passed, unlike combinefiles.
        final Consumer<Predicate<Object>> initFeedback = null;
        final String pleaseWait = context.i18n().getResourceMessage("common.pleasewait");
        context.getPopupWindows().showBasicBlockingActivity("Merge data files", pleaseWait, run, initFeedback);
    
    }
    
}
