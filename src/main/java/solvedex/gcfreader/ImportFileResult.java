/*
 * Carries the outcome of importing one traffic data file: a status, the exception if any, and on
 * success the file name, the body record count and the coordinate.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class ImportFileResult {
        public final Status status;
        public final Exception ex;
        
        public RawTrafficDataFilename gcFilename;
        public int numberOfBodyRecords;
        public LatLongCoordinate coordinate = null;
        
        /**
         * Private, so results are made only through the factories.
         */
        private ImportFileResult(Status resultStatus, Exception exception) {
            this.status = resultStatus;
            this.ex = exception;
        }
        /**
         * Results made here keep gcFilename and coordinate null and the record count at 0 unless
         * the caller sets them.
         */
        public static ImportFileResult create(Status resultStatus, Exception ex) {
            return new ImportFileResult(resultStatus, ex);
        }
        
        public static ImportFileResult createSuccess(RawTrafficDataFilename gcFilename,
                int bodyRecs, LatLongCoordinate coord) {
            
            // A success result carries no exception.
            ImportFileResult result = create(Status.success, null);
            result.gcFilename = gcFilename;
            result.numberOfBodyRecords = bodyRecs;
            result.coordinate = coord;
            return result;
        }
        
        
        
        public enum Status {
            success, fileexists, nodata, urlnotrecognized, unknownerror,
            errordecoding, invalidfilename
        }

    }
