/*
 * Base for a page inside a section. It keeps a title, a numeric ID local to its section and an
 * optional HTML template. Identity, index, document and deletion are all resolved through the
 * parent section.
 */
package solvedex.filemanager.countbooks;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.Nullifier;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class TOCPage implements TOCEntry
	{
	private String title;
	
	private int ID;

	protected TOCSection parent;
	public boolean includeInPrintedTOC = true;
	public TOCPage(TOCSection p, int id)
		{
		this.parent = p;
		this.ID = id;
		}

	/**
	 * Combines the IDs with an underscore, so page 3 in section 2 gives "2_3".
	 */
	public String getID()
		{
		return parent.getID() + "_" + ID;
		}

	public int getIndex()
		{
		return parent.indexOf(this);
		}
	
	@Override public void setTitle(String value)
		{
		this.title = Nullifier.nullify(value);
		}
	@Override public String getTitle()
		{
		return this.title;
		}

	public TOCSection getParent() { return parent; }
	@Override public TOCDocument getDocument()
		{
		return parent.getDocument();
		}
	
	/**
	 * The section refuses when this is its only page, so this can return false.
	 */
	@Override public boolean delete()
		{
		return parent.delete(this);
		}
	
	/**
	 * Without a title, the numbering is one-based: section ID 0 and page ID 1 give "TOC Page 1.2".
	 */
	@Override
	public String toString()
		{
		if(this.title != null) return title;
		return "TOC Page " + (parent.ID+1) + "." + (ID+1);
		}
	
	/**
	 * A missing file returns quietly and leaves the current template unchanged.
	 */
	public void setHTMLTemplate(File templateData) throws IOException
		{
		if(!templateData.exists()) return;
		List<String> list = CopyUtils.loadStrings(templateData, true);
		setHTMLTemplate(list);
		}

	public void setHTMLTemplate(Iterable<String> list)
		{
		setHTMLTemplate(TOCListingTemplateElement.toString(list));
		}

	public void setHTMLTemplate(String value)
		{
		this.html = value;
		}
	
	private String html;
	public String getHTMLTemplate()
		{
		return this.html;
		}


	
	}
