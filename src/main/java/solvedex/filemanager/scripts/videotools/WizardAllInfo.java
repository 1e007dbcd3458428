/*
 * Collects the camera directories found under one directory, plus the serial numbers of
 * switched-off cameras, and reports totals over them. A camera directory counts as valid only when
 * its mp4 list is not empty.
 */
package solvedex.filemanager.scripts.videotools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WizardAllInfo
{

    public final List<WizardCameraInfo> cameraDirs = new ArrayList<WizardCameraInfo>();
    public final List<String> switchedOff = new ArrayList<String>();
    public final File dir;

    public WizardAllInfo(File d)
    {
        this.dir = d;
    }

    public int getNumberOfValidCameraDirs()
    {
        int result = 0;
        for (WizardCameraInfo c: cameraDirs)
        {
            if (c.mp4Files.size()>0) result++;
        }
        return result;
    }

    public void addDir(File f)
    {
        cameraDirs.add(new WizardCameraInfo(f));
    }

    /**
     * A one-character name gives an empty serial.
     */
    public void addSwitchedOff(File f)
    {
        // serial number is the file name without its last character
        String serialNumber = f.getName().substring(0, f.getName().length() - 1);
        switchedOff.add(serialNumber);
    }

    public int getNumberOfMP4Files() {

        int result = 0;
        for (WizardCameraInfo c: cameraDirs)
            result+=c.mp4Files.size();

        return result;
    }

}
