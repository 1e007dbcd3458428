/*
 * Removes one channel from a count file. The action is disabled when the header has no channels.
 * exec prompts for a channel ID with a warning, loads the file and passes it with a RemoveChannel
 * operator to operateThenImport. A cancelled prompt or a null load stops it early.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.RemoveChannel;

public class deletechannel extends AbstractUIAction {
    public deletechannel(){
        super("Delete channel", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return f.header().getNumberOfChannels() == 0; // no channels to delete
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final Integer channelID = context.getPopupPrompter().promptChannelID(
                getTitle(context),
                "Warning! This cannot be undone",
                f.header(),
                getHelpID()
        );

        if(channelID == null) return;
        final RawTrafficDataPlusFilename newGCFile = load(context.getGCFileManager());
        // A null load ends the action before any operator is built.
        if(newGCFile == null) return;

        final RemoveChannel op = new RemoveChannel(channelID);
        // The chosen channel ID is carried by the RemoveChannel operator handed over here.
        operateThenImport(context, newGCFile, op);
    }
}
