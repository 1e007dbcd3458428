/*
 * Gathers column-to-field matches in the order pushCol is called, then store writes them with the
 * public title, version, source file and format fields as one JSON object under the keys title,
 * version, srcfile, srcformat and fields. The public fields should be set before store; any left
 * unset are put into the map as null.
 */
package solvedex.gcconvert.javafx;

import com.vaultagemedia.io.json.SimpleJSONWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Saves a schema file */
public class SchemaFileIO
{
    /**
     * Each pushCol adds one map here and nothing removes them, so calling store again writes every
     * column pushed so far.
     */
    private final ArrayList<Map<String, Object>> fieldDefs = new ArrayList<>();

    public String formatID;
    public String version;
    public String title;
    public String sourceFilename;

    /** Adds a column definition with the field it was matched to */
    public void pushCol(SchemaColumnInfo schemaCol, String fieldNameAndParam)
    {
        HashMap<String, Object> fieldDef = new HashMap<>();
        fieldDef.put("colid", schemaCol.getColID());
        fieldDef.put("description", schemaCol.getDescription());
        fieldDef.put("fieldname", schemaCol.getFieldname());
        fieldDef.put("matchedfield", fieldNameAndParam);
        fieldDefs.add(fieldDef);
    }

    /** Stores the definition to disk */
    public void store(File f) throws IOException
    {
        HashMap<String, Object> totalFile = new HashMap<>();
        totalFile.put("title",title);
        totalFile.put("version",version);
        totalFile.put("srcfile",sourceFilename) ;
        totalFile.put("srcformat",formatID) ;

        totalFile.put("fields",fieldDefs) ;
        SimpleJSONWriter.saveToFile(totalFile, f);

    }
}
