/*
 * Keeps one document in publish_countbook.json, a file obtained from the plugin context, whatever
 * ID is asked for. Per-element HTML template files sit in an infoblocktemplates directory beside
 * it. write encodes the document and records the file's modification time, which hasChanges
 * compares against to notice edits made after the last write.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCRuleJSONIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountBooksDataStorage_File implements CountBooksDataStorage { 
	
	private final CountBooksPlugin plugin;
	/**
	 * Starts at 0, so before any write, an existing file with a positive timestamp counts as
	 * changed; a missing file reports 0 and does not.
	 */
	private long lastSavedDate;
	
	public CountBooksDataStorage_File(CountBooksPlugin plugin) {
		this.plugin = plugin;
	}
	
	public File getCurrentFile() {
		return this.plugin.getContext().getFile("publish_countbook.json"); 
	}
	
	private File getHTMLTemplatesDirectory() {
		return new File(getCurrentFile().getParentFile(), "infoblocktemplates");
	}
	
	public File getHTMLTemplateFile(TOCElement e) {
		File f = new File(getHTMLTemplatesDirectory(), e.getID() + ".html");
		// mkdir creates only the templates directory itself, not missing parents, and its result
		// is ignored.
		f.getParentFile().mkdir();
		return f;
	}
	
	public boolean hasChanges() throws Exception {
		return getCurrentFile().lastModified() > lastSavedDate;
	}

	@Override
	public void write(TOCDocument document) throws Exception {
		File jsonFile = getCurrentFile();
		jsonFile.getParentFile().mkdirs();
		TOCRuleJSONIO.encode(document, jsonFile);
		this.lastSavedDate = jsonFile.lastModified();
	}

	@Override
	public TOCDocument read(String docID) throws Exception {
		File jsonFile = getCurrentFile();
		// docID is not used; a missing file yields null rather than an empty document.
		if (jsonFile.exists())
			return TOCRuleJSONIO.decode(jsonFile);
		return null;
	}

	@Override
	public List<String> getDocumentIDs() throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		// Holds only the file name, e.g. "publish_countbook.json".
		result.add(getCurrentFile().getName());
		return result;
	}
	
}
