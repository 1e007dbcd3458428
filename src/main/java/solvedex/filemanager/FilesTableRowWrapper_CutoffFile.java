/*
 * Row wrapper for a cutoff file: it keeps the file's data but shows an asterisk for the channel
 * layout and the location and identity columns, and gives null for TD and TC.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FilesTableRowWrapper_CutoffFile extends FilesTableRowWrapper_File {


    protected FilesTableRowWrapper_CutoffFile(RawTrafficDataPlusFilenameAndTags data) {
        super(data);
    }

    @Override public String getChannelLayout() {
        return "*";
    }

    @Override public String getTD() {
        return null;
    }
    @Override public String getTC() {
        return null;
    }

    /**
     * Each location and identity getter below returns this placeholder, so changing it here
     * changes all of them together.
     */
    public String getDeadValue() {
        return "*";
    }

    @Override public String getRegion() {
        return getDeadValue();
    }
    @Override public String getCity() {
        return getDeadValue();
    }
    @Override public String getRoute() {
        return getDeadValue();
    }
    @Override public String getRoad() {
        return getDeadValue();
    }
    @Override public String getDescription() {
        return getDeadValue();
    }
    @Override public String getSerial() {
        return getDeadValue();
    }
    @Override public String getGroup() {
        return getDeadValue();
    }
    @Override public String getCounterID() {
        return getDeadValue();
    }
}
