/*
 * Contract for building a TOCDocument from a JSON object facade, with any failure thrown as an
 * Exception.
 */
package solvedex.filemanager.countbooks;

import com.vaultagemedia.io.json.JSONObjectFacade;

public interface TOCDocumentDecoder {
    public TOCDocument decode(JSONObjectFacade jo) throws Exception;
}
