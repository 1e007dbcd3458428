/*
 * Sends a message over SMTP: the context's send settings become session properties, an
 * authenticator is added when a user is set, and the sender, TO and BCC recipients, subject and
 * body go into a one-part multipart message handed to Transport. accept wraps any checked failure
 * as a RuntimeException.
 */
package solvedex.filemanager.email.impl;

import com.sun.mail.smtp.SMTPMessage;

import solvedex.filemanager.email.GCEmailMessage;
import solvedex.filemanager.email.GCEmailServerContext;

import java.util.Properties;
import java.util.function.Consumer;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class GCEmailServer_Send implements Consumer<GCEmailMessage> 
{
	final GCEmailServerContext context;
	
	public GCEmailServer_Send(GCEmailServerContext c)
	{
		this.context=c;
	}
	
	@Override
	public void accept(GCEmailMessage message)
	{
		try
		{
			send(message);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public void send(GCEmailMessage message)throws Exception
	{
	    Properties props = new Properties();
	    
	    props.put("mail.smtp.host", this.context.send.host);
        props.put("mail.smtp.auth", "true");

	    // Zero or a negative port leaves the property unset, so JavaMail picks its own default.
	    if (this.context.send.port>0)
	    {
	    	props.put("mail.smtp.port",this.context.send.port);
	    }
	       
	    Session session;
	    if (this.context.send.user!=null)
	    {
		    // User and password are read from the context when the session asks for them, not when
		    // the session is built.
		    session=Session.getInstance(props,new Authenticator() 
		    {
		        protected PasswordAuthentication getPasswordAuthentication() 
		        {
		            return new PasswordAuthentication(
		            		GCEmailServer_Send.this.context.send.user,GCEmailServer_Send.this.context.send.password);
		        }
		    });
	    }
	    else
	    {
		    session = Session.getInstance(props);
	    }

        MimeMultipart multipart = new MimeMultipart();

     	SMTPMessage msg=new SMTPMessage(session);
        msg.setFrom(new InternetAddress(message.from));
	    // A null to list becomes an empty address array through toAddresses.
	    msg.setRecipients(Message.RecipientType.TO,toAddresses(message.to));
	
	    if (message.bcc!=null)
	    {
	    	msg.setRecipients(Message.RecipientType.BCC,toAddresses(message.bcc));
	    }
	    msg.setHeader("X-Priority", "1"); // Highest priority
	    msg.setSubject(message.subject);

        // create the message part 
        MimeBodyPart messageBodyPart = new MimeBodyPart();

        //fill message
        messageBodyPart.setText(message.body);

	    // The body is the only part, set as plain text.
	    multipart.addBodyPart(messageBodyPart);
        // Put parts in message
        msg.setContent(multipart);

		Transport.send(msg);
	}
	
	private Address[] toAddresses(String[] values)throws Exception
	{
		// Null yields an empty array so setRecipients gets no null list.
		if (values==null)
		{
			return new Address[0];
		}
		Address[] result=new Address[values.length];
		for (int i=0;i<values.length;i++)
		{
			// Each value is parsed as an InternetAddress; a malformed one throws and stops the
			// send.
			result[i]=new InternetAddress(values[i]);
		}
		return result;
	}
}
