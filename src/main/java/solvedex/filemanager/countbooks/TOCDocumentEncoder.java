/*
 * Contract for turning a TOCDocument into a map of string keys to values.
 */
package solvedex.filemanager.countbooks;

import java.util.Map;

public interface TOCDocumentEncoder {
    public Map<String, Object> encode(TOCDocument tocDoc);
}
