/*
 * Merges recording files that have one or more channels at the selected file's station. The mode
 * is fixed to directionlanes, with no prompt. The class also acts as the feedback consumer passed
 * to the blocking popup, and stores in feedback the predicate it is given. Matching files run
 * through RunCombineChannelsBlockingActivity, and on completion SelectFileAfterCompleted imports
 * and selects the merged file.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.RunCombineChannelsBlockingActivity;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.operators.CombineChannels;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class combinefiles extends AbstractUIAction implements Consumer<Predicate<Object>> {
    
    public combinefiles() {
        super("Merge multi-channel IVR files at same station", null, null);
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // Disabled only when the file reports fewer than one channel, for example zero.
        return f.data.header.S.getNumberOfChannels() < 1;
    }
    
    static class SelectMultiChannelVV implements Predicate<RawTrafficDataPlusFilenameAndTags> {

        @Override
        public boolean test(RawTrafficDataPlusFilenameAndTags data) {
            // A file qualifies only if it is a recording with at least one channel.
            return (
                    data.header().VV.isRecording()
                  && data.header().getNumberOfChannels() >= 1
                );
        }
    }

    private Predicate<Object> feedback;
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception 
    {
        final String stationID = f.getStationIDUpperCase();
        
        // Unlike combinechannels, the mode is fixed, so the user is never asked.
        final CombineChannels.CombineChannelsMode channelidmode_existing_unique_directional = CombineChannels.CombineChannelsMode.directionlanes;
        final SelectMultiChannelVV selector = new SelectMultiChannelVV();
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
        run.channelidmode_existing_unique_directional = channelidmode_existing_unique_directional;
        run.stationID = stationID;
        
        final String pleaseWait = context.i18n().getResourceMessage("common.pleasewait");
        // This action itself is passed as the init-feedback consumer, so accept receives whatever
        // predicate it is given.
        context.getPopupWindows().showBasicBlockingActivity("Merge data files", pleaseWait, run, this);
    
    }

    @Override
    public void accept(Predicate<Object> f) {
        this.feedback = f;
        
    }
    
}
