/*
 * An element whose content comes either from an HTML stream (a literal before, a repeated template
 * and a literal after) or from tabular column and field lists. Setting tabular data clears all
 * three HTML parts. Deleting the element also unbinds it from its selector in the document.
 */
package solvedex.filemanager.countbooks;

import java.util.ArrayList;
import java.util.List;

public class TOCListingTemplateElement extends TOCElement
	{
	// HTML Stream
	private String htmlLiteralBefore;
	private String htmlTemplate;
	private String htmlLiteralAfter;

	protected TOCListingTemplateElement(TOCElementPage p) 
		{
		super(p, TOCElementEnum.listingtemplate);
		}
	/**
	 * Only the middle template is checked; the before and after literals can be set while this
	 * still returns false.
	 */
	public boolean hasHTML()
		{
		return this.htmlTemplate != null;
		}
	public void setHTMLTemplate(Iterable<String> before, Iterable<String> template, Iterable<String> after)
		{
		setHTMLTemplate(toString(before), toString(template), toString(after));
		}

	/**
	 * A null list gives null. Otherwise every entry is followed by a newline, and a null entry
	 * adds only the newline. For example, ["a", null, "b"] becomes "a\n\nb\n".
	 */
	protected static String toString(Iterable<String> list)
		{
		if(list == null) return null;
		StringBuilder result = new StringBuilder();
		for(String s:list)
		{
			if(s != null)
				{ // Allow Blank Lines
				result.append(s);
				}
			result.append('\n');
		}
		return result.toString();
		}

	public void setHTMLTemplate(String htmlLiteralBefore, String htmlMidTemplate, String htmlLiteralAfter)
		{
		this.htmlLiteralBefore = htmlLiteralBefore;
		this.htmlTemplate = htmlMidTemplate;
		this.htmlLiteralAfter = htmlLiteralAfter;
		}
	
	public String getHTMLBefore()
		{
		return this.htmlLiteralBefore;
		}
	public String getHTMLTemplate()
		{
		return this.htmlTemplate;
		}
	public String getHTMLAfter()
		{
		return this.htmlLiteralAfter;
		}

	private final ArrayList<String> tableCols = new ArrayList<>();
	public List<String> cols() { return this.tableCols; }

	private final ArrayList<String> tableFields = new ArrayList<>();
	public List<String> fields() { return this.tableFields; }
	
	/**
	 * True when either list has at least one entry.
	 */
	public boolean hasTabularData()
		{
		return this.tableCols.size() + this.tableFields.size() > 0;
		}
	public void setTabularData(List<String> cols, List<String> fields, List<String> alignmnets)
		{
		setHTMLTemplate((String) null, (String) null, (String) null); //Clear HTML
		this.tableCols.clear();
		this.tableFields.clear();
		if(cols != null) this.tableCols.addAll(cols);
		if(fields != null) this.tableFields.addAll(fields);
		}
	/**
	 * Same reset as the list overload, but copies the arrays entry by entry; a null array leaves
	 * its list empty.
	 */
	public void setTabularData(String[] cols, String[] fields)
		{
		setHTMLTemplate((String) null, (String) null, (String) null); //Clear HTML
		this.tableCols.clear();
		this.tableFields.clear();
		if(cols != null) for(String s:cols) this.tableCols.add(s);
		if(fields != null) for(String s:fields) this.tableFields.add(s);
		}
	
	public enum FragmentTypeID { htmltable, chart }
	/**
	 * valueOf throws if fragmentID is null or is not exactly htmltable or chart.
	 */
	public FragmentTypeID getFragmentTypeID()
		{
		return FragmentTypeID.valueOf(fragmentID);
		}

	
	/**
	 * The selector is unbound whatever the base delete returns, and the base result is passed
	 * back.
	 */
	@Override
	public boolean delete()
		{
		boolean result = super.delete();
		super.getDocument().unbindSelector(this.selectorID(), this);
		return result;
		}
	}
