/*
 * Script command that gives count files without channels one channel per direction letter, then
 * flags the project to reload its files. With filename ALL, every file from getCounts is updated
 * in turn; otherwise only the named file is updated. The new channel list is handed to the
 * project's file operations manager.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class addchannels extends GCFMScriptedCommand {

    @Override
    public void setTypicalParams(GCFMScriptedCommand.TypicalParams result) {
        result.group = GCFMScriptedCommand.CommandGroup.singlegcfoperator;
        result.add("filename", "Name of file loaded in project");
        result.add("directions", "Direction codes. E.g. ns");
        // Both parameters can be given inline, with filename first.
        result.inlineParams.add("filename").add("directions");
    }

    // we can only operate on files that don't have channels set
    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        String fileName = params.getString("filename");
        String directions = params.getString("directions");
        if(fileName.equals("ALL")){
            // always failing if one file fails
            Iterable<RawTrafficDataPlusFilenameAndTags> files = context.getCurrentProject().getCounts(false, -1, null);
            for(RawTrafficDataPlusFilenameAndTags file:files){
                updateOneFile(context.getCurrentProject(), file, directions);
            }
        }else{
            RawTrafficDataPlusFilename file = context.getCurrentProject().counts().getRawCountData(new RawTrafficDataFilename(fileName), false);
            updateOneFile(context.getCurrentProject(), file, directions);
        }
        // Reached only when no file threw.
        context.setFlag_ReloadFiles();
        return null;
    }
    private void updateOneFile(GCFileManagerCurrentProject project, RawTrafficDataPlusFilename file, String directions) throws Exception{
        // Any file that already has a channel is rejected, so running the command twice on the
        // same file throws instead of adding more channels.
        if(file.header().getNumberOfChannels()!= 0){
            // we have allocated some channels already
            throwException("File already contains channels");
        }
        // Channel ids start at 1 and follow letter order: directions "ns" gives channel 1 for n
        // and channel 2 for s, and a repeated letter makes two channels with the same direction.
        int channelID = 1;
        for(char c:directions.toCharArray()){
            // Each letter is lowercased and must then equal a ChannelDirEnum constant name
            // exactly, or valueOf throws IllegalArgumentException.
            ChannelDirEnum dir = ChannelDirEnum.valueOf(new String(new char[]{c}).toLowerCase());
            ChannelData data = file.header().S.addChannel(channelID);
            data.setTo(dir.getCode(), 1, true);
            channelID++;
        }
        GCFileOperationsManager fom =  project.getFileOperationsMan();
        fom.replaceChannels(file.fileName, file.header().S.getAllChannels());
    }
}
