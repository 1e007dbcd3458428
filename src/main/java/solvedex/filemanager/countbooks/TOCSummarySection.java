/*
 * Summary section type that has no selector ID and can hold blank element pages and contents
 * pages. Pages can be moved in only from another summary section. Each new page's ID is the page
 * count at the moment it is added.
 */
package solvedex.filemanager.countbooks;

public class TOCSummarySection extends TOCSection
	{
	public static final String TYPE_ID = "SummarySection";
	public TOCSummarySection(TOCDocument p, int id)
		{
		super(p, id);
		}

	@Override public String getTypeID()
		{
		return TYPE_ID;
		}
	
	@Override
	public String getSelectorID()
		{
		return null;
		}
	@Override
	public String getTypeName()
		{
		return "Summary";
		}
	
	/**
	 * Creates the page through the base factory and then sets its title, which may be null.
	 */
	public TOCElementPage addBlankPage(String title)
		{
		TOCElementPage page = super.addElementPage();
		page.setTitle(title);
		return page;
		}
	
	public TOCIndexPage addTOCPage()
		{
		TOCIndexPage result = new TOCIndexPage(this, pages.size()); 
		pages.add(result); 
		return result;
		}

	

	/**
	 * Checks the page's current parent. The page is detached and then appended, and its parent
	 * field is repointed here.
	 */
	@Override
	public boolean moveTo(TOCPage s)
		{
		if(s.getParent() instanceof TOCSummarySection)
			{
			s.delete();
			this.pages.add(s);
			s.parent = this;
			return true;
			}
		else
			{
			return false;
			}
		}

	/**
	 * When s already belongs to this section and its removal succeeds, index counts positions
	 * after that removal.
	 */
	@Override
	public boolean moveTo(int index, TOCPage s)
		{
		if(s.getParent() instanceof TOCSummarySection)
			{
			s.delete();
			this.pages.add(index, s);
			s.parent = this;
			return true;
			}
		else
			{
			return false;
			}		
		}

	}
