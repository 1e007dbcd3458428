/*
 * Static append-only log: init sets the file path, and each append writes one timestamped line
 * while synchronized on the class.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;

public class Log {

    private static Path path = null;
    private static int errors = 0;

    public static void init( String file )
    {
        path = Paths.get( file );
    }

    public static synchronized void appendError( Exception ex )
    {
        append( ex.toString() );
    }

    public static synchronized void append( String message )
    {
        String line = "" + new Date() + ": " + message + System.lineSeparator();

        try {
            // APPEND without CREATE requires the file to exist; a missing file, or a null path
            // before init, is caught and counted, and only the first failure is printed to stderr.
            Files.write( path, line.getBytes(), StandardOpenOption.APPEND );
        } catch ( Exception ex ) {
            errors++;
            // report only the first failure
            if ( errors == 1 ) {
                System.err.println( "Error in log file "
                        + path + " : "  + ex.getMessage() );
            }
        }
    }
}
