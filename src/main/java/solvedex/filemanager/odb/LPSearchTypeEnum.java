package solvedex.filemanager.odb;

/**
 * Where and what to search for a licence plate
 *
 */
public enum LPSearchTypeEnum {
            /**
             * Plates equal to the entry, including look-alike character variants.
             */
            matching,
            starting,
            ending,
            /**
             * Every plate in the region, capped by the caller.
             */
            all;
}
