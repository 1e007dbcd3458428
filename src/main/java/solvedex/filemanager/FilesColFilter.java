package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.ResourceMessages;
import solvedex.gcfreader.Nullifier;

import java.util.function.Predicate;

/**
 * Matches rows whose column text equals the filter value, ignoring case.
 * A blank filter value matches rows where the column text is null.
 */
public class FilesColFilter implements Predicate<RawTrafficDataPlusFilenameAndTags> {
    public final String value;
    public final FilesCol col;
    private final ResourceMessages resources;

    FilesColFilter(FilesCol column, String filterValue, ResourceMessages messages) {
        this.col = column;
        // Blank filter text is normalised so test can treat it as "column is empty".
        this.value = Nullifier.nullify(filterValue);
        this.resources = messages;
    }

    @Override
    public boolean test(RawTrafficDataPlusFilenameAndTags rtd) {
        String compare = col.getText(rtd.header(), resources);
        // A null filter value matches only rows whose column text is null, not every row.
        if( value == null )return compare == null;
        return value.equalsIgnoreCase( compare );
    }

    @Override
    public String toString() {
        return col + "=" + value;
    }
}
