/*
 * Base for the file-table actions. It keeps an icon path and a title that is either literal
 * English or a resource key, and gives default behaviour: not disabled, no init text, and a help
 * ID built from the class's simple name. Subclasses use load to read the selected file as traffic
 * data. They use operateThenImport to change that data in place, import it as a new file, and
 * select it in the workbench.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;

public abstract class AbstractUIAction implements UIAction {

    @Override
    public String getImgSrc() {
        return imgSrc;
    }

    
    private final String imgSrc;
    protected final String _en;
    protected final String _enKEY;
    
    /**
     * The literal title en is used only when enKEY is null, so a subclass passes exactly one of
     * the two; clone passes a key, addtcsyn passes literal text.
     */
    AbstractUIAction(String en, String enKEY, String imgSrc) { 
        this.imgSrc = imgSrc;
        _en = en;
        _enKEY = enKEY;
    }

    
    public String getHelpID() {
        // The ID comes from the runtime class, so the clone action gets "uiaction_clone" without
        // overriding anything.
        return "uiaction_" + name();
    }
    public String name() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return false;
    }

    @Override
    public String init(FilesTableRowWrapper_File f, UIActionContext context) {
        return null;
    }
    
    @Override
    public final String getTitle(UIActionContext context) {
        // The key is looked up through the context's resources on every call, so the title follows
        // the current resource messages rather than being cached.
        if ( _enKEY != null ) {
            return context.i18n().getResourceMessage(_enKEY);
        } else {
            return _en;
        }
    }
    
    protected final RawTrafficDataPlusFilename load(GCFileManager gcfm) throws Exception 
    {
        File src = gcfm.getUIState().fileSelectionManager.getFileSrc();
        // With no file selected this returns null instead of throwing, so callers must check for
        // null before using the result.
        if ( src == null ) return null;        
        final RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
        return new RawTrafficDataPlusFilename(data, src.getName());
    }
    
    protected final void operateThenImport(UIActionContext context, RawTrafficDataPlusFilename newGCFile, RawTrafficDataOperator op) throws Exception {
        // The operator mutates the loaded data in place, so it must run before the import or the
        // unchanged data would be stored.
        op.operate(newGCFile.data);
        context.getGCFileManager().createFileImportHelper().importGCData(newGCFile);
        // The file is selected by name only after the import, so the new entry already exists when
        // selection runs.
        context.parentController().selectFile(newGCFile.fileName);
    }
    
}
