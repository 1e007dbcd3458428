/*
 * Static helpers that read every HTML table in a file through HTMLTableDataParser, or create an
 * empty HTMLTableData.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.export.html.tables.HTMLTableData;
import solvedex.filemanager.countbooks.export.html.tables.HTMLTableDataParser;

import java.io.File;
import java.util.List;

public class HTMLTableIO
{
    public static List<HTMLTableData> parseTables(File f) throws Exception
    {
        return HTMLTableDataParser.parse(f);
    }

    public static HTMLTableData createTable()
    {
        HTMLTableData result = new HTMLTableData();
        return result;
    }

}
