package solvedex.filemanager;

/** Tags for MDB records in Beta files tables. */
public enum WKTagIDs
{
    /** No tag. */
    unknown,

    /** This processed file is the final one that is used for reporting. */
    accepted,

    /** This processed file has been reported in a terminal format (ADT, VPD, etc). */
    reported,

    /** This processed file can be skipped for reporting or QC as a valid field count. */
    recount,

    /** This processed file has been passed to a geocoding method to add to the spatial database. */
    located,

    /** This processed file has been uploaded to a third-party system or to the cloud. */
    uploaded,

    /** This channel layout has a secondary sort. */
    sortorder,

    /** This site requires a quality assurance review due to description or MDB issue. */
    annotated,

    /** Coordinate values are missing or unknown (need to visit the site). */
    notlocated,

    /** The time frames of this file are valid. */
    validtimeframes
}
