/*
 * Base for a document section that owns an ordered list of pages, its page-format options, a title
 * and CSS text. Subclasses supply the type ID, type name, selector ID and move rules. Page
 * creation takes the page's ID from the current page count. Element lookups and deletion run
 * across the section's element pages, and index pages are skipped.
 */
package solvedex.filemanager.countbooks;

import solvedex.gcfreader.Nullifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class TOCSection implements TOCEntry, Iterable<TOCPage>
	{

	public final int ID;
	public final String getID()
		{
		return Integer.toString(ID);
		}
	
	abstract public String getSelectorID();
	
	public final PageFormatOptions pageFormatOptions = new PageFormatOptions();

	private String title;
	private String cssText;
	private final TOCDocument parent;
	protected final List<TOCPage> pages;
	
	public TOCSection(TOCDocument p, int id)
		{
		this.parent = p;
		this.pages = new ArrayList<>();
		this.ID = id;
		}

	abstract  public String getTypeID();
	abstract public String getTypeName();
	
	public TOCDocument getParent() { return parent; }
	@Override public TOCDocument getDocument()
		{
		return parent;
		}
	
	public int getIndex()
		{
		return parent.indexOf(this);
		}
	
	public boolean delete()
		{
		return parent.deleteSection(this);
		}

	/**
	 * Tries each element page in order and stops at the first one that removes the element.
	 */
	public boolean deleteElement(TOCElement o)
		{
		for(TOCPage p:this)
			{
			if(p instanceof TOCElementPage ep)
				{
				if(ep.delete(o)) return true;
				}
			}
		return false;
		}
	
	@Override public void setTitle(String value)
		{
		this.title = Nullifier.nullify(value);
		}
	@Override public String getTitle()
		{
		return this.title;
		}
	/**
	 * One-based label: ID 0 gives "Section 1".
	 */
	public String getNominalTitle()
		{
		return "Section " + (ID + 1);
		}

	public String getCSSText()
		{
		return cssText;
		}
	public void setCSSText(String value)
		{
		this.cssText = value;
		}

	abstract public boolean moveTo(TOCPage s);
	abstract public boolean moveTo(int index, TOCPage s);
	
	/**
	 * Unlike delete(TOCPage), this uses equals and has no guard against removing the last page.
	 */
	public boolean remove(TOCPage s)
		{
		return this.pages.remove(s);
		}
	
	public TOCElementPage addElementPage()
		{
		// The new page's ID is the page count before adding, so with three pages it gets ID 3.
		TOCElementPage result = new TOCElementPage(this, pages.size()); 
		pages.add(result); 
		return result;
		}
	
	public List<TOCElementPage> getElementPages()
		{
		ArrayList<TOCElementPage> result = new ArrayList<>();
		for(TOCPage tocP:this.pages)
			{
			if(tocP instanceof TOCElementPage)
				{
				result.add((TOCElementPage) tocP);
				}
			}
		return result;
		}

	/**
	 * A section always keeps at least one page: with one page left, this returns false before
	 * searching. Pages are matched by identity.
	 */
	public boolean delete(TOCPage o)
		{
		if(pages.size() == 1) return false;
		for(int i=0; i<pages.size(); i++)
			{
			if(pages.get(i) == o)
				{
				pages.remove(i);
				return true;
				}
			}
		return false;		
		}
	
	public Iterator<TOCPage> iterator()
		{
		return pages.iterator();
		}

	public int numberOfPages()
		{
		return pages.size();
		}
	 
	
	public TOCPage getPage(int index)
		{
		return pages.get(index);
		}
	
	public int indexOf(TOCPage page)
		{
		return pages.indexOf(page);
		}
	
	/**
	 * Returns a new list of every element, in page order and then element order; changing it does
	 * not affect the pages.
	 */
	public List<TOCElement> elements()
		{
		List<TOCElement> result = new ArrayList<TOCElement>();
		for(TOCPage p:this.pages)
			{
			if(p instanceof TOCElementPage ep)
				result.addAll(ep.elements);
			}
		return result;
		}

	@Override
	public String toString()
		{
		if(this.title != null) return title;
		return this.getNominalTitle() + " [" + this.getTypeName() + "]";
		}

	@Override
	public boolean accept(TOCEntry child)
		{
		return child instanceof TOCPage;
		}

	public void add(int index, TOCPage s)
		{
		this.pages.add(index, s);
		}
	
	}
