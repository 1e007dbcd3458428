package solvedex.filemanager.plugins.tsuplink;

import java.io.File;

/**
 *
 * Interface to classes that export a Iterable<TrafficServerSurveyRecord> to
 * some location
 */
public interface ExportTSSurveys {
    
    /**
     * Writes every item to output, replacing whatever the file held before.
     */
    void export(Iterable<TrafficServerSurveyRecord> items, File output) throws Exception;
    
}
