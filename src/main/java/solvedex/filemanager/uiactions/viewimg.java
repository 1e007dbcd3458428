/*
 * Shows the image linked to the selected file, located by FileHasImageFunction with the engine and
 * the current project's files. The same lookup decides whether the menu entry is enabled.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.AsciiIcons;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.FileHasImageFunction;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;

public class viewimg extends AbstractUIAction {

    public viewimg() {
        super(
            null,
            "Files_SelectedFilePopupMenu.viewimg",
            AsciiIcons.asset.image.getDescription());
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        final Function<RawTrafficDataPlusFilename,File> hasImage = 
                new FileHasImageFunction(
                         context.getEngine(),
                         context.getCurrentProjectKeyProjectFiles());
        File img = hasImage.apply(f);
        // The entry is disabled when no image file is found.
        return img == null;
    }
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final Function<RawTrafficDataPlusFilename,File> hasImage = 
                new FileHasImageFunction(
                         context.getEngine(),
                         context.getCurrentProjectKeyProjectFiles());
        File img = hasImage.apply(f);
        // The lookup is repeated here rather than trusted from isDisabled, and nothing opens when
        // it finds no file; the popup also gets the header's SI value, SG point and the file-name
        // time.
        if(img != null)
            context.getPopupWindows().showImage(img,f.header().S.SI.getValue(),f.header().S.SG.point,f.fileName.getTime());
    }

}
