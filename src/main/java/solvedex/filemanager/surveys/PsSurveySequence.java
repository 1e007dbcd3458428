/*
 * Defines how survey-sequence data is fetched. An implementation is set up through init with
 * credentials, properties and the application, then lists vehicle and field-tech IDs and returns
 * plans for a vehicle or a user within a day range. Every method may throw a checked exception.
 */
package solvedex.filemanager.surveys;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.security.GCCredentials;

import java.util.List;
import java.util.Properties;

public interface PsSurveySequence {

    public void init( GCCredentials credentials, Properties props, GCFReaderApplication app ) throws Exception;

    public List<String> getVehicleIDs( ) throws Exception;

    public List<String> getFieldTechIDs( ) throws Exception;

    public List<SequenceVehiclePlan> getPlansForVehicle( String vehicleID, int dayRange ) throws Exception;

    public List<SequenceVehiclePlan> getPlansForFieldTech( String username, int dayRange ) throws Exception;

    public SequenceVehiclePlan getLastSequence_OLD() throws Exception;

    public SequenceVehiclePlan downloadSurveySequence_OLD( long sequenceID ) throws Exception;

}
