/*
 * Opens the video that belongs to a count file. The video's name comes from the file header and is
 * resolved against the project's default video directory. isDisabled and exec both build the path
 * through getVideo, so they agree on it. The action is enabled only when a name exists and that
 * file is present.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.VideoFileExists;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;

public class countvideo extends AbstractUIAction {
    public countvideo() {
        super(null, "TouchCounter.countvideo", null);
    }

    private File getVideo(RawTrafficDataHeader header, File parentDir) {
        final String mp4Name = VideoFileExists.getText_AddSerial(header);
        // A null name means the header yields no video name, so no File is built and hasVideo
        // reports false.
        if(mp4Name == null) return null;
        return new File(parentDir, mp4Name);
    }

    public boolean hasVideo(RawTrafficDataHeader header, File parentDir) {
        final File mp4 = getVideo(header, parentDir);
        if(mp4 == null) {
            return false;
        }
        return mp4.exists();
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        final File defaultParentDir = context.getCurrentProject().getKeyFiles().getVideoDefaultDir();
        return !hasVideo(f.header(), defaultParentDir);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final File mp4 = getVideo(f.header(), context.getGCFileManager().getCurrentProject().getKeyFiles().getVideoDefaultDir());
        if(!mp4.exists()) {
            return; // The file was not found in the selected directory!
        }

        // The row, the value 1 and the resolved video file are passed to the popup window manager.
        context.getGCFileManager().popupWindows.showTouchCounterLite(f, 1, mp4);
    }
}
