/*
 * Reads one KML placemark at a time into fields that the getters then return, so set must be
 * called for each placemark before its getters are read. The station ID is the placemark name, and
 * the description is split into road, inner description and direction.
 */
package solvedex.gcconvert.nsw;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;

public class ShoalhavenPlacemarkReader implements KMLToStationConverter.KMLPlacemarkReader
{
    private String stationID;
    private String road;
    private String route;
    private String region;
    private String description;
    private String direction;
    private String city;

    /**
     * Resets the parsed fields so values from the previous placemark do not carry over when the
     * new description lacks parts.
     */
    private void clear()
    {
        stationID = null;
        road = null;
        description = null;
        direction = null;
    }

    @Override
    public boolean isValid(Placemark pm)
    {
        // Both name and description must be present, so the null-description return in set only
        // matters when set is called without this check.
        return pm.name != null && pm.description != null;
    }

    @Override
    public void set(Placemark pm)
    {
        clear();

        stationID = pm.name;

        if ( pm.description == null )
        {
            return;
        }

        description = pm.description;

        // expected form: "road (description) direction"
        final int pos1 = pm.description.indexOf( '(' );
        // For example, "Princes Hwy (near Bridge Rd) Northbound" gives road "Princes Hwy",
        // description "near Bridge Rd" and direction "north"; with no parentheses the whole text
        // stays as the description and road is null.
        if ( pos1 > -1 )
        {
            final int pos2 = pm.description.indexOf( ')', pos1 );
            if ( pos2 > -1 )
            {
                description = pm.description.substring( pos1 + 1, pos2 ).trim();

                road = pm.description.substring( 0, pos1 ).trim();

                // Only text after the closing parenthesis becomes the direction; if ')' is the
                // last character, direction stays null.
                if ( pos2 < pm.description.length() - 1 )
                {
                    direction = pm.description.substring( pos2 + 1 ).trim().toLowerCase();
                    if ( direction.endsWith( "bound" ) )
                    {
                        // Drops the five characters of the suffix, so "southbound" becomes
                        // "south".
                        direction = direction.substring( 0, direction.length() - 5 );
                    }
                }
            }
        }
    }

    @Override
    public String getStationID()
    {
        return stationID;
    }

    @Override
    public String getRegion()
    {
        return region;
    }

    @Override
    public String getRouteID()
    {
        return route;
    }

    @Override
    public String getRoad()
    {
        return road;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String[] getDirections()
    {
        if ( direction == null )
        {
            return null;
        }
        return new String[]{direction};
    }

    @Override
    public String getGroup()
    {
        if(stationID!=null)
        {
            // The group is the first character of the station ID; for example "S123" gives "S".
            return Character.toString(stationID.charAt(0));
        }
        return null;
    }

    @Override
    public String getCity()
    {
        return city;
    }
}
