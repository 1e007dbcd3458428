/*
 * Gives one object over either a JavaFX FileChooser or a DirectoryChooser, chosen once in the
 * constructor, so exactly one of the two chooser fields is non-null and each method checks which
 * one before acting. The setters return this so calls can be chained before one of the show
 * methods opens a dialog owned by the stored window.
 */
package solvedex.filemanager;

import java.io.File;
import java.util.List;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import nortetec.ffmpeg.ConvertVideoFromEnum;

/**
 * This class wraps FileChooser and DirectoryChooser in one.
 * Extension filters are ignored when in selecting-directory mode.
 */
public class FileChooserWrapper {
    private final FileChooser fileChooser; //use this if FileChooser instead of DirectoryChooser
    private final DirectoryChooser dirChooser;
    private final Window ownerWindow;

    /**
     * fileOrDir true builds a file chooser and false a directory chooser; a null title leaves the
     * chooser's default title in place.
     */
    public FileChooserWrapper(boolean fileOrDir, String title, Window win){
        ownerWindow = win;
        if( fileOrDir ) {
            fileChooser = new FileChooser();
            if (title != null) fileChooser.setTitle(title);
            dirChooser = null;
        }else{
            fileChooser = null; //i.e. for a directory
            dirChooser = new DirectoryChooser();
            if (title != null) dirChooser.setTitle(title);
        }
    }

    public FileChooserWrapper setInitialDirectory(File initDir){
        // A null or missing directory leaves the chooser unchanged, and a file is replaced by its
        // parent folder, so passing a previously chosen file opens the dialog beside it.
        if( initDir == null )return this;
        if( !initDir.exists() )return this;
        if( initDir.isFile() ){
            initDir = initDir.getParentFile();
            //fall through OK
        }
        if( fileChooser != null ) fileChooser.setInitialDirectory(initDir);
        if( dirChooser != null ) dirChooser.setInitialDirectory(initDir);
        return this;
    }

    /**
     *
     * @param label "all files"
     * @param extNoPeriod {"txt" }, each added as "*." + extension
     * @return this wrapper
     */
    public FileChooserWrapper addExtensionFilter(String label, String ...extNoPeriod){
        if( fileChooser != null ){
            for( String e : extNoPeriod ){
                // Each extension becomes its own filter under the same label, so ("Text", "txt",
                // "csv") adds two entries both labelled Text, with patterns *.txt and *.csv.
                FileChooser.ExtensionFilter f = new FileChooser.ExtensionFilter(label, "*."+e);
                fileChooser.getExtensionFilters().add(f);
            }
        }
        return this;
    }
    public FileChooserWrapper addExtensionFilter(ConvertVideoFromEnum ...values){
        String[] extNoPeriod = new String[values.length];
        for( int i = 0;  i < values.length;  i++ ){
            // Each enum value contributes its lowercase extension, and all of them share the label
            // Video files.
            extNoPeriod[i] = values[i].getExtLwrcase();
        }
        return addExtensionFilter("Video files", extNoPeriod);
    }

    /** Returns null on dirChooser
     */
    public List<File> showOpenMultipleDialog(){
        if( fileChooser != null ){
            return fileChooser.showOpenMultipleDialog(ownerWindow);
        }
        return null;
    }
    /**
     * Returns the picked file or directory, or null when the user cancels the dialog.
     */
    public File showOpenDialog(){
        if( fileChooser != null ){
            return fileChooser.showOpenDialog(ownerWindow);
        }
        if( dirChooser != null ){
            return dirChooser.showDialog(ownerWindow);
        }
        return null;
    }
}
