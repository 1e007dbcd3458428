/*
 * Holds a traffic impact station's keys, owning organization and label, and exposes its embedded
 * coordinate as a CoordinateObject, returning the same final instance on every call.
 */
package solvedex.crm;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

/** CRM data structure for traffic impact station information.
 *
 */
public class CRMTrafficImpactStation implements CoordinateObject {
    public long primaryKey;
    public long projectID;
    public long ownerOrgID; // organization.primaryKey
    public String label;

    @Override
    public LatLongCoordinate getCoordinate() {
        return coordinate;
    }
    public final LatLongCoordinate coordinate = new LatLongCoordinate();
}
