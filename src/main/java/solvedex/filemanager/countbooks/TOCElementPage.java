/*
 * Holds the ordered elements of one page in a section and builds new ones through typed factory
 * methods. Each add method creates an element bound to this page, appends it at the end of the
 * list and returns it so the caller can fill in its settings. Moving, accepting, deleting and
 * looking up elements all work on that same list. Compatibility for moves and drops is judged
 * against the owning section, not against the page.
 */
package solvedex.filemanager.countbooks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TOCElementPage extends TOCPage implements Iterable<TOCElement>
	{
	public PageFormatOptions getSectionFormatOptions()
		{
		return this.parent.pageFormatOptions;
		}
	
	
	protected final List<TOCElement> elements;
	public TOCElementPage(TOCSection p, int id)
		{
		super(p, id);
		this.elements = new ArrayList<>();
		}
	
	/**
	 * Image, listing-template and text-area types go to their dedicated factories, with a listing
	 * template defaulting to the htmltable fragment type. Every other type becomes a plain
	 * TOCElement. For example, addTimeframeFragment passes timeframes, which reaches the final
	 * branch.
	 */
	public TOCElement addElement(TOCElementEnum elementType)
		{
		if(elementType == TOCElementEnum.image)
			{
			return addElementImage();
			}
		if(elementType == TOCElementEnum.listingtemplate)
			{
			return this.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);
			}
		if(elementType == TOCElementEnum.textarea)
			{
			return addElementText();
			}
		else
			{
			TOCElement result = new TOCElement(this, elementType);
			elements.add(result);
			return result;
			}
		}
	
	public TOCElementText addElementText()
		{
		TOCElementText result = new TOCElementText(this);
		this.elements.add(result);
		return result;
		}
	public TOCElementImage addElementImage()
		{
		TOCElementImage result = new TOCElementImage(this, null);
		elements.add(result);
		return result;
		}
	
	/**
	 * The fragment ID is stored as the enum constant's name, so getFragmentTypeID can turn it back
	 * with valueOf. Width and height are cleared before the element is appended.
	 */
	public TOCListingTemplateElement addListingTemplate(TOCListingTemplateElement.FragmentTypeID fragmentID)
		{
		TOCListingTemplateElement result = new TOCListingTemplateElement(this);
		result.fragmentID = fragmentID.name();
		result.layout.clearWidthAndHeight();
		elements.add(result);
		return result;
		}
	
	public TOCElement addTimeframeFragment()
		{
		TOCElement result = addElement(TOCElementEnum.timeframes);
		return result;
		}

	public TOCElement addProjectMap()
		{
		TOCElement result = addElement(TOCElementEnum.summarymap);
		return result;
		}
	
	public TOCElement addProjectImages()
		{
		TOCElement result = addElement(TOCElementEnum.summaryimages);
		return result;
		}

	public TOCListingTemplateElement addProjectChart()
		{
		return this.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.chart);
		}

	/**
	 * The flag is handed unchanged to setOrientation, and the caller's fragment ID overwrites
	 * whatever addElement left.
	 */
	public TOCElement addNumericTableFragment(String fragmentID, boolean orientation)
		{
		TOCElement result = addElement(TOCElementEnum.fragmenttable);
		result.reportDisplayProperties.setOrientation(orientation);
		result.fragmentID = fragmentID;
		return result;
		}

	public TOCElement addNumericChartFragment(String fragmentID, boolean lineOrColumn)
		{
		TOCElement result = addElement(TOCElementEnum.fragmentchart);
		result.fragmentID = fragmentID;
		result.reportDisplayProperties.setChartType(lineOrColumn);
		return result;
		}
	
	/**
	 * Compatibility is checked before anything changes, so a refused element stays where it was.
	 * On success, s is appended at the end and its parent field is repointed to this page.
	 */
	public boolean moveTo(TOCElement s)
		{
		if(!s.isCompatibleWith(this.parent)) return false;
		s.delete();
		this.elements.add(s);
		s.parent = this;
		return true;
		}
	
	@Override
	public Iterator<TOCElement> iterator()
		{
		return elements.iterator();
		}
	
	/**
	 * Matches by identity rather than equals and removes only the first match. It returns false
	 * when the element is not on this page.
	 */
	public boolean delete(TOCElement o)
		{
		for(int i=0; i<elements.size(); i++)
			{
			if(elements.get(i) == o)
				{
				elements.remove(i);
				return true;
				}
			}
		return false;
		}
	
	public TOCElement getElement(int index)
		{
		return this.elements.get(index);
		}

	/**
	 * Accepts a child only if it is an element that passes the same section compatibility test
	 * used by moveTo.
	 */
	@Override
	public boolean accept(TOCEntry child)
		{
		if(child instanceof TOCElement)
			{
			return((TOCElement) child).isCompatibleWith(parent);
			}
		else
			{
			return false;
			}
		}

	public int indexOf(TOCElement element)
		{
		return this.elements.indexOf(element);
		}

	public void add(int index, TOCElement s)
		{
		this.elements.add(index, s);
		}
	}
