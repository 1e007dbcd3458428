/*
 * Lists the stored versions of files in a popup table, one row each, with the columns file name,
 * version, modified time, size and checksum. exec shows one file, with its current state as the
 * first row followed by each of its kept versions. showAllVersions shows a given list of versions,
 * with their count and total size in the subtitle. VersionInfoConverter builds every row, so its
 * field order must match the header columns. Double-clicking a row opens that version in a text
 * editor through DoubleClickedVersionRow.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.FileSizeLabel;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.TextEditorTableWrapper;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class showgcfversions extends AbstractUIAction {

    public showgcfversions() {
        super(null,"menu.projecttools.allfiles.showgcfversions",null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // Files without any stored version get no menu entry, so exec never opens a table that
        // holds only the current row.
        return f.getVersions().size() == 0;
    }
    
    /**
     * Holds no state, so one instance is shared by both table builders.
     */
    private final VersionInfoConverter converter = new VersionInfoConverter();
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        // The current file is shown as version 0 with time 0L, which leaves its modified cell
        // empty, and with a null checksum.
        rows.add(converter.toVersionInfo(f.getSrc().toString(), 0, 0L, f.getFileSize(), null));
        List<TrashFile> versions = f.getVersions();
        for(TrashFile file : versions) {
            Object[] fields = converter.toVersionInfo(file);
            rows.add(fields);
        }
        DoubleClickedVersionRow doubleClickedRow = new DoubleClickedVersionRow(context);
        // Header labels follow the converter's column order: name, version, modified, size,
        // checksum.
        context.getPopupWindows().showTableViewer(
            getTitle(context),
            f.fileName.toString(),
            new String[]{ 
                context.i18n().getResourceMessage("common.filename"), 
                context.i18n().getResourceMessage("common.version"),
                context.i18n().getResourceMessage("common.modified"),
                context.i18n().getResourceMessage("GCConvert.sizeb"),
                context.i18n().getResourceMessage("common.checksum")
            }, rows,
            doubleClickedRow, null, getHelpID()
        );
    }
    
    /**
     * Unlike exec, adds no current-file row and puts the version count and summed byte size in the
     * subtitle; with files of lengths 1000 and 2000 the subtitle shows a count of 2 and the label
     * for 3000 bytes.
     */
    public void showAllVersions(List<TrashFile> files, UIActionContext context) {
        List<Object[]> rows = new ArrayList<>();
        long totalLength = 0L;
        for(TrashFile f : files) {
            rows.add(converter.toVersionInfo(f));
            // Summed as a long so large totals do not overflow an int.
            totalLength += f.length();
        }
        FileSizeLabel label = new FileSizeLabel();
        DoubleClickedVersionRow doubleClickedRow = new DoubleClickedVersionRow(context);
        context.getPopupWindows().showTableViewer(
            context.i18n().getResourceMessage("menu.projecttools.allfiles.showgcfversions"),
            context.i18n().getResourceMessage("menu.projecttools.allfiles") + ": " + files.size() + " [" + label.apply(totalLength) + "]",
            new String[]{ 
                context.i18n().getResourceMessage("common.filename"), 
                context.i18n().getResourceMessage("common.version"),
                context.i18n().getResourceMessage("common.modified"),
                context.i18n().getResourceMessage("GCConvert.sizeb"),
                context.i18n().getResourceMessage("common.checksum")
            }, rows,
            doubleClickedRow, null, getHelpID()
        );
    }
    
    /**
     * Handles a double-click on a table row by finding the matching trash version and opening its
     * source in a text editor.
     */
    static class DoubleClickedVersionRow implements Consumer<TextEditorTableWrapper.TextEditorControllerRow> {
        final UIActionContext context;
        
        DoubleClickedVersionRow(UIActionContext c) {
            this.context = c;
        }
        
        @Override
        public void accept(TextEditorTableWrapper.TextEditorControllerRow t) {
            // The lookup name joins the row's key and value with a dot.
            String name = t.getKey() + "." + t.getValue();
            TrashFile version = context.getCurrentProject().counts().getTrashVersion(name);
            // A version that no longer exists on disk is ignored silently.
            if(!version.exists()) {
                return;
            }
            try {
                context.getGCFileManager().fs.showFileInNotepad(version.getSrc());
            } catch (Exception ex) {
                // Errors from opening the editor are passed to the file manager's handler rather
                // than thrown back into the table callback.
                context.getGCFileManager().handleException(ex, this);
            }
        }
    }
    
    /**
     * Helper to build the table row fields of a version
     */
    public static class VersionInfoConverter {
        public Object[] toVersionInfo(TrashFile f) {
            String checksum = null;
            try {
                checksum = f.getCheckSum();
            } catch (Exception ex) {}
            return toVersionInfo(
                f.originalName, 
                f.getIndex(), 
                f.lastModified(), 
                f.length(),
                checksum);
        }
        // filename, version, modified, size, checksum
        private Object[] toVersionInfo(String name, Integer version, long time, long length, String checksum) {
            Object[] result = new Object[5];
            result[0] = name;
            result[1] = version;
            // Non-positive times leave the modified column null, which is how the current-file row
            // gets an empty cell.
            if(time > 0L)
                result[2] = RawFmtUtils.ISO8601_format(time);
            result[3] = length;
            result[4] = checksum;
            return result;
        }
    }
}
