/*
 * Storage for table-of-contents documents: list the available IDs, read one by ID, write one back,
 * and report pending changes.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;

import java.util.List;

public interface CountBooksDataStorage {
	public boolean hasChanges() throws Exception;
	public void write(TOCDocument document) throws Exception;
	public List<String> getDocumentIDs() throws Exception;
	public TOCDocument read(String docID) throws Exception;
}
