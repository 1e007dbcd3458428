/*
 * Predicate over tagged traffic files that tests only the file header, using `ImageFileHelper`'s
 * image check.
 */
package solvedex.filemanager.d2v;

import solvedex.domod.ImageFileHelper;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.function.Predicate;

public class IsImageFile implements Predicate<RawTrafficDataPlusFilenameAndTags> {

    @Override
    public boolean test(RawTrafficDataPlusFilenameAndTags f) {
        return ImageFileHelper.isImageFile.test( f.header() );
    }
}
