/*
 * A text-area element whose layout width and height are cleared as soon as it is created.
 */
package solvedex.filemanager.countbooks;

public class TOCElementText extends TOCElement
	{
	protected TOCElementText(TOCElementPage p) 
		{
		super(p, TOCElementEnum.textarea);
		this.layout.clearWidthAndHeight();
		}
	}
