/*
 * Packages a field-team event for sending. The constructor copies its non-null details into
 * Properties and resolves the file to attach. When the event's file is missing, it is looked up
 * again in the message directory.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FieldTeamEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

public class FTEventMessageWithFile {
    public final FieldTeamEvent fte;
    public final Properties p = new Properties();
    public File theFile;
    public final String fieldVehicleID;

    public FTEventMessageWithFile( String fieldVehicleID, FieldTeamEvent e, File messageDir ) throws Exception {
        fte = e;
        this.fieldVehicleID = fieldVehicleID;
        if (e.getTargetID()!=null)
            p.setProperty("serial", e.getTargetID());
        if (e.details!=null)
            p.setProperty("details", e.details);
        if (e.location!=null)
            p.setProperty("location", e.location);
        // A survey ID of 0 or less is left out, so the property is absent rather than zero.
        if (e.getSurveyID()>0)
            p.setProperty("surveyid", Long.toString(e.getSurveyID()));
        theFile = e.getFileToSend();
        // A missing file is looked up by the event's filename in messageDir. With no messageDir
        // the missing file is kept as is, and a null file needs no lookup.
        if (theFile!=null && !theFile.exists() && messageDir!=null) {
            theFile = new File(messageDir, e.getFilename());
            if (!theFile.exists())
                throw new FileNotFoundException(theFile.getName());
        }
    }

    public String getTimeStr() { return EventFileCodec.newSDF().format(fte.getTime()); }
}
