package solvedex.filemanager.email.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.email.GCEmailMessage;
import solvedex.filemanager.email.GCEmailServerContext;
import solvedex.filemanager.email.SimpleLocalStorage;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeBodyPart;

public class GCEMailServer_Receive implements Consumer<File> 
{
	private final GCEmailServerContext context;
	
	
	public GCEMailServer_Receive(GCEmailServerContext context)throws Exception
	{
		this.context=context;
	}	
	
	@Override
	public void accept(File storage)
	{
		try
		{
			this.receiveAll(storage);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public void receiveAll(File storageDir)throws Exception
	{
		Store store=getStore(this.context);
		try
		{
			SimpleLocalStorage localStorage=new SimpleLocalStorage(storageDir);

			Folder folder=null;
			if (context.receive.folder==null)
			{
				folder=store.getDefaultFolder();
			}
			else
			{
				folder=store.getFolder(context.receive.folder);
			}
			if (folder==null)
			{
				context.log.test("No default folder");
				return;
			}

			// Outputs are allocated one per filtered message before the loop so that each
			// message's results go into its matching slot.
			Message[] messages=openFolderAndGetMessages(folder,new MessageDateFilter(context.receive.yyyyMMdd,context.receive.timeZoneOffsetMins),this.context.log);
			GCEmailMessage[] outputs=new GCEmailMessage[messages.length];
			for (int i=0;i<outputs.length;i++)
			{
				outputs[i]=new GCEmailMessage();
			}
			try
			{
				for (int idx=0;idx<messages.length;idx++)
				{
					context.log.test(messages[idx].getSubject());
					// Progress runs from 0 up to just under 1; a false return ends early, but the
					// finally blocks still close the folder and store.
					if (!context.progress.test((double)idx/messages.length))
					{
						return;
					}
					getMessage(messages[idx],localStorage,context.log,outputs[idx]);
				}
				// -1.0 tells the progress callback that every message was processed.
				context.progress.test(-1.0);
			}
			finally
			{
				// Closing with false keeps messages that are marked deleted in the folder.
				folder.close(false);
			}
		}
		finally
		{
			store.close();
		}

	}

	private Store getStore(GCEmailServerContext context)throws Exception
	{
        // These are the shared JVM system properties, so the fetch size settings apply to the
        // whole process.
        Properties properties = System.getProperties();
        
        // Fetch size for imap and imaps
        final String fetchSizeStr = "1048576";
        properties.setProperty("mail.imap.fetchsize", fetchSizeStr);
        properties.setProperty("mail.imaps.fetchsize", fetchSizeStr);
        
        // getDefaultInstance returns one session for the process, so properties passed on later
        // calls may be ignored.
        Session session=Session.getDefaultInstance(properties);
        
        // get the message store
        Store result= session.getStore(context.receive.protocol);
        
        // connect to the message store
        result.connect(context.receive.host,context.receive.user,context.receive.password);
        return result;
      
	}


	 /**
     * Opens the folder as a read/write folder, logging if it is not of type UIDFolder.
     * The date filter is applied to the messages and a fetch profile is set
     * to speed up the message fetch.
     * @return An array of the messages in the folder that pass the date filter, empty if the folder is empty.
     * @throws Exception If an error occurs opening the folder or getting the message info
     */
    private Message[] openFolderAndGetMessages(Folder folder,MessageDateFilter dateFilter,Predicate<Object> log ) throws Exception
    {
        // confirm the mail store supports UIDs
        if (!(folder instanceof UIDFolder)) 
        {
            // Missing UID support is only logged; receiving goes on using message numbers.
            log.test("This folder does not support UIDs");
        }
        
        // open in read/write
        folder.open(Folder.READ_WRITE);
        
        int totalMessages = folder.getMessageCount();
        
        // The result is not used; the call only asks the server for its count.
        folder.getNewMessageCount();
        
        if (totalMessages == 0)
        {
            log.test("Empty folder "+ folder.getName());
            return new Message[0];
        }
        // get all messages in the folder
        Message[] allMsgs = folder.getMessages();
        
        // Fetching happens after filtering, so only the messages in the date range are prefetched.
        Message[] msgs=dateFilter.filter(allMsgs);

        // setup a fetch profile for the mail store.  This will help speed up the 
        // performance
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        fp.add("X-Mailer");
        
        // get the message from the message store
        folder.fetch(msgs, fp);
        
        return msgs;
    }
    
    private void getMessage(Message message,Function<String,File> storage ,Predicate<Object> log,GCEmailMessage result)throws Exception
    {
        // If the from list is null or empty, the index below throws and the whole receive stops.
        Address[] fromAddress = message.getFrom();

        result.ID=message.getMessageNumber();
        // Only the first sender is kept.
        result.from=fromAddress[0].toString();
        result.setSubject(message.getSubject());
        result.sendDate=message.getSentDate();
        result.contentType=message.getContentType();

        // For multipart messages, any part without a handler overwrites the body, so the last such
        // part wins.
        if (result.contentType.contains("multipart"))
        {
            Multipart multiPart = (Multipart)message.getContent();
            int numberOfParts = multiPart.getCount();
            for (int partCount = 0; partCount < numberOfParts; partCount++) 
            {
                MimeBodyPart part = (MimeBodyPart)multiPart.getBodyPart(partCount);
                PartAttachmentHandlerEnum pah=PartAttachmentHandlerEnum.getHandler(part);
                
                if (pah!=null)
                {
	                File localStore=pah.getFileToStore(message,part,storage);
	                
	                log.test("Saving attachment "+localStore.getName()+" ["+part.getSize()+"] "+result.from+" - "+result.sendDate);
	                // The name is recorded even if the file already exists, so messages fetched
	                // again still list their attachments.
	                result.addAttachment(localStore.getName());
	                // Existing files are skipped, which makes running the receive again for the
	                // same date cheap.
	                if (!localStore.exists())
	                {
		                long startTime=System.currentTimeMillis();
		                try
		                {
		                	// Save the file to the local storage location
		                	InputStream in=part.getInputStream();
		                	try
		                	{
		                		CopyUtils.copy(in,localStore);
		                	}
		                	finally
		                	{
		                		in.close();
		                	}
		                	log.test(localStore);
		                }
		                catch (Exception e)
		                {
		                	// The elapsed time is in whole seconds.
		                	log.test("Failed after "+((System.currentTimeMillis()-startTime)/1000));
		                	// remove any partially written file
		                	localStore.delete();
		                	throw e;
		                }
	                }
	                else
	                {
	                	log.test("Exists "+localStore.getName());
	                }
                }
                else
                {
	                result.setBody(part.getContent().toString());
                }
            }
        }
        else if (result.contentType.contains("text/plain") || result.contentType.contains("text/html"))
        {
            Object content = message.getContent();
            if (content != null)
            {
            	result.setBody(content.toString());
            }
        }
    }
}
