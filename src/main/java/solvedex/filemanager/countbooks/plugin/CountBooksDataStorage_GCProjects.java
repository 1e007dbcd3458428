/*
 * Keeps documents with a sharing client under the countbookstemplate format, using the file
 * storage's JSON file as the transfer file in both directions. write uploads that file's current
 * contents under the document's ID and title, so only those two values come from the argument.
 * read fetches the shared doc into the same file and decodes it, or returns a new empty document
 * for the ID. hasChanges always reports false.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.SharedDocFormat;
import solvedex.filemanager.SharingClient;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCRuleJSONIO;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;

import java.io.File;
import java.util.List;

public class CountBooksDataStorage_GCProjects implements CountBooksDataStorage {
	
	private CountBooksPlugin plugin;
	
	public CountBooksDataStorage_GCProjects(CountBooksPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean hasChanges() throws Exception {
		return false;
	}

	public SharingClient newSharingClient() throws Exception {
		return plugin.getContext().getFileManager().newSharingClient(SharedDocFormat.countbookstemplate);
	}
	
	@Override
	public void write(TOCDocument document) throws Exception {
		SharingClient sc = newSharingClient();
		SharedDoc doc = sc.newSharedDoc(document.getID(), SharedDocFormat.countbookstemplate.name(), document.title);
		// Content is whatever the local file holds now, not an encoding of the document argument.
		doc.content = plugin.storage_file.getCurrentFile();
		sc.saveDoc(doc, SharedDocFormat.countbookstemplate.isText());
	}

	@Override
	public TOCDocument read(String docID) throws Exception {
		File currentFile = plugin.storage_file.getCurrentFile();
		SharedDoc sharedDoc = newSharingClient().getDoc(docID, currentFile);
		TOCDocument result = null;
		// Absent or zero-length content, e.g. an ID with nothing stored yet, gives new
		// TOCDocument(docID) instead of a decode error.
		if (sharedDoc.content.exists() && sharedDoc.content.length() > 0)
			result = TOCRuleJSONIO.decode(sharedDoc.content);
		else
			result = new TOCDocument(docID);
		return result;
	}

	@Override
	public List<String> getDocumentIDs() throws Exception {
		// Only IDs the client can write are listed.
		return newSharingClient().getDocs(SharedDocFormat.countbookstemplate).getWriteableIDs();
	}

}
