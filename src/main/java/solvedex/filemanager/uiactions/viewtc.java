package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.WKClassificationSystemName;

/**
 * Opens an external browser at the online class registry page for the header's vehicle
 * classification system. The registry is looked up by the system's well-known ID, resolved from
 * its name.
 */
public class  viewtc extends AbstractUIAction  {

    public viewtc() {
        super("Show classes",null,null);
    }

    /**
     * Any failure while resolving the name, including an unknown name, gives 0 instead of an
     * exception.
     */
    private long getTCID(ClassifiedVehTypeDef TC) {
        try {
            return WKClassificationSystemName.fromName(TC.getName()).WKID;
        }
        catch(Throwable th) {
            return 0;
        }
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        boolean result = true;
        try {
            long wkID = getTCID(f.header().T.TC);
            result = wkID <= 0;
        }
        catch(Throwable e) {}
        return true;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        // A TC that cannot be resolved is passed on as ID 0.
        String url = context.getCurrentProject().getClassificationSystemManager()
                .getOnlineClassRegistry(getTCID(f.header().T.TC));
        context.getGCFileManager().showExternalBrowser(url);
    }

}
