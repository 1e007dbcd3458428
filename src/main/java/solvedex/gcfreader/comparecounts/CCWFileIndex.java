/*
 * Maps station IDs onto a directory tree under one home directory: each station has an upper-cased
 * subdirectory holding station.txt, its saved record, and active.txt, an empty marker whose
 * existence alone makes the station active.
 */
package solvedex.gcfreader.comparecounts;

import java.io.File;

public class CCWFileIndex {

    private File homeDir;
    public CCWFileIndex(File downloadFile) {
        homeDir = downloadFile;
        homeDir.mkdirs();

    }

    public String[] listStationIDs() {
        return homeDir.list();
    }

    private File getStationDir(String stationID) {
        // Upper-casing lets abc and ABC resolve to the same station directory.
        return new File(homeDir,stationID.toUpperCase());
    }

    public File getActivationFile(String stationID) {
        return new File(getStationDir(stationID),"active.txt");
    }

    public boolean createActivationFile(String stationID) {
        try {
            File activationFile = getActivationFile(stationID);
            activationFile.getParentFile().mkdirs();
            // False if the marker already existed or creation threw.
            return activationFile.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    public void deleteActivationFile(String stationID) {
        File activationFile = getActivationFile(stationID);
        activationFile.delete();
    }

    public File getStationRecordFile(String stationID) {
        return new File(getStationDir(stationID),"station.txt");
    }
}
