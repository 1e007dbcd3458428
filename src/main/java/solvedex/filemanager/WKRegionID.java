package solvedex.filemanager;

@Deprecated
public enum WKRegionID
{
    // Victoria, Australia
    vic_au(// String stationTable1
           null,

           // String stationTable2
           "VICROADS_SITES",

           // String segmentTable1
           null,

           // String segmentTable2
           null,

           // String routeTable1
           null,

           // String routeTable2
           "VIC_AU_REGIONS",

           // String tsServiceID
           "vicroads",

           // double northBoundingCoords
           0,

           // double eastBoundingCoords
           0,

           // double southBoundingCoords
           0,

           // double westBoundingCoords
           0,

           // String routeSearchEngine
           null
    ),

    // New South Wales, Australia
    nsw_au
    (
        // String stationTable1
        null,

        // String stationTable2
        "TFNSW_SITES",

        // String segmentTable1
        null,

        // String segmentTable2
        null,

        // String routeTable1
        null,

        // String routeTable2
        "NSW_AU_REGIONS",

        // String tsServiceID
        "nsw-au",

        // double northBoundingCoords
        0,

        // double eastBoundingCoords
        0,

        // double southBoundingCoords
        0,

        // double westBoundingCoords
        0,

        // String routeSearchEngine
        null
    ),

    // Tasmania, Australia
    tas_au("tas"),

    // Queensland, Australia
    qld_au("tmrqld"),

    // West Virginia, US
    wv_us(// String stationTable1
          null,

          // String stationTable2
          "WVDOH_SITES",

          // String stationFilesTable1
          null,

          // String stationFilesTable2
          "WVDOH_SEGMENTS",

          // String routesTable1
          null,

          // String routesTable2
          "WV_US_REGIONS",

          // String tsServiceID
          "wvdoh",

          // double northBoundingCoords
          40.639237,

          // double eastBoundingCoords
          -77.718467,

          // double southBoundingCoords
          37.201171,

          // double westBoundingCoords
          -82.646307,

          // String routeSearchEngine
          "solvedex.gcfreader.extensions.wvdoh.WVDOHRoadSearchEngine"
     ),

    // Georgia, US
    ga_us("gdot"),

    // Louisiana, US
    la_us("ladotd"),

    // Alaska, US
    ak_us("akdotpf")
    ;

    // Constructors
    WKRegionID(String tsServiceID)
    {
        // Derives table names from the upper-cased service ID; for example, "gdot" gives
        // GDOT_SITES and GDOT_SEGMENTS. A null ID throws here.
        this
        (
            // String stationTable1
            null,

            // String stationTable2
            tsServiceID.toUpperCase() + "_SITES",

            // String stationFilesTable1
            null,

            // String stationFilesTable2
            tsServiceID.toUpperCase() + "_SEGMENTS",

            // String routesTable1
            null,

            // String routesTable2
            null,

            // String tsServiceID
            tsServiceID,

            // double northBoundingCoords
            0,

            // double eastBoundingCoords
            0,

            // double southBoundingCoords
            0,

            // double westBoundingCoords
            0,

            // String routeSearchEngine
            null
        );
    }

    /**
     * The body stores nothing, so every argument passed is dropped and no constant keeps any of
     * these values.
     */
    WKRegionID(// String stationTable1
                    String stationTable1,

                   // String stationTable2
                   String stationTable2,

                   // String stationFilesTable1
                   String stationFilesTable1,

                   // String stationFilesTable2
                   String stationFilesTable2,

                   // String routesTable1
                   String routesTable1,

                   // String routesTable2
                   String routesTable2,

                   // String tsServiceID
                   String tsServiceID,

                   // double northBoundingCoords
                   double northBoundingCoords,

                   // double eastBoundingCoords
                   double eastBoundingCoords,

                   // double southBoundingCoords
                   double southBoundingCoords,

                   // double westBoundingCoords
                   double westBoundingCoords,

                   // String routeSearchEngine
                   String routeSearchEngine)
    {
    }

    /**
     * Codes such as "NSW.AU" map to nsw_au by lower-casing and replacing dots with underscores.
     */
    public static WKRegionID fromRegionCode(String regionCode)
    {
        // Null or one-character codes give null without attempting a lookup.
        if (regionCode == null || regionCode.length() < 2)
        {
            return null;
        }

        try
        {
            return WKRegionID.valueOf(regionCode.toLowerCase().replace('.', '_'));
        }
        catch (Exception e)
        {
            // An unknown code gives null rather than an exception.
            return null;
        }
    }
}
