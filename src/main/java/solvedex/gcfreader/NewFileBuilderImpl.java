/*
 * Builds plain java.io.File objects and uses the uri string directly as a path; nothing touches
 * the disk.
 */
package solvedex.gcfreader;

import java.io.File;

public class NewFileBuilderImpl implements NewFileBuilder {

    @Override
    public File newFile(String uri) throws Exception {
        return new File(uri);
    }
    
    
    @Override
    public File newFile(File dir, String name) {
        return new File(dir, name);
    }

}
