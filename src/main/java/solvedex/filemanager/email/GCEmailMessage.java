/*
 * Holds one email's addresses, sent date, content type and received flag, adding setters for the
 * inherited subject and body and a growing attachment list.
 */
package solvedex.filemanager.email;

import solvedex.gcfreader.MailToRec;

import java.util.Date;

public class GCEmailMessage extends MailToRec 
{
	public int ID;
	public String from;
	public String[] to;
	public String[] cc;
	public String[] bcc;
	public Date sendDate;
	public String contentType;
	public boolean received=false;
	
	public GCEmailMessage()
	{
		
	}
	
	public void setSubject(String v)
	{
		this.subject=v;
	}
	
	public void setBody(String v)
	{
		this.body=v;
	}
	
	/**
	 * Names are joined with ", ", so adding a.pdf then b.png leaves "a.pdf, b.png".
	 */
	public void addAttachment(String fileName)
	{
		if (this.attachment==null)
		{
			this.attachment=fileName;
		}
		else
		{			
			this.attachment=this.attachment+", "+fileName;
		}
	}
}
