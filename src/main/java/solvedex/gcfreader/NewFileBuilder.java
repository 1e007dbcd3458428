package solvedex.gcfreader;

import java.io.File;

/**
 * An abstraction to allow logic to pass through files for objects
 * represnented in serialized forms.
 * 
 *
 */
public interface NewFileBuilder {
    
    
    /**
     * Create/return a new file from a URI.
     * 
     * @param uri Valid value.
     * 
     * @return Return the file.
     */
    File newFile(String uri) throws Exception;
    
    /**
     * Fetch a file from the the parent and name.
     * 
     * @param dir Valid directory.
     * @param name Valid name.
     * 
     * @return The file.
     */
    File newFile(File dir, String name);


}
