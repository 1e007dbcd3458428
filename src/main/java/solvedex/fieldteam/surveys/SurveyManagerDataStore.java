package solvedex.fieldteam.surveys;

import java.util.List;

/**
 * Interface for manager data store for the hybrid journey and geotagged photos tracks of field-team device.
 *
 */
public interface SurveyManagerDataStore
{
    /**
     * Each vehicle known to the store, one per vehicle folder.
     */
    List<FieldTeamVehicle> getVehicles();
    /**
     *
     * @param distanceKM The kilometers travelled.
     */
    void setCurrentVehicle(String vehicleID, double distanceKM) throws Exception;
    /**
     * The flag marks whether the visit unloads equipment rather than loading it.
     */
    void visitStation(boolean isUnloading, String stationID) throws Exception;
    /**
     * The flag marks whether the token opens a run or closes it.
     */
    void scan(boolean startOfRun, String runScanToken) throws Exception;

    /**
     *
     * @param vehicleID The vehicle ID.
     * @return The dates for which vehicle/photos exist.
     */
    List<Long> getDates(String vehicleID) throws Exception;
    /**
     * Load the journey for a particular date.
     * @param vehicleID The vehicle ID.
     * @param dateStr The date for which to obtain journey content.
     * @return The journey and its photos.
     */
    FieldTeamJourney getJourney(String vehicleID, String dateStr, long startTimeMillis) throws Exception;

    /**
     * Get current location and other attributes of the current journey.
     * @return Journey location for current vehicle.
     */
    FieldTeamJourney.FTJourneyLocation getCurrentLocationAttributes();
    /**
     * True when a vehicle has been selected; callers check this before asking for current location
     * or vehicle data.
     */
    boolean hasCurrentVehicle();
    /**
     * Returns the on-disk index of the current vehicle, giving access to its dated folders and
     * event files.
     */
    SurveyManagerDataStoreFileIndexing.VehicleIndex getVehicleData();
}
