/*
 * Decides how a MIME body part is saved. Parts marked as attachments keep their own file name,
 * while image parts get a name built from the message's sent time, the part size and the part file
 * name. getHandler tries the constants in declaration order and returns the first that matches, or
 * null.
 */
package solvedex.filemanager.email.impl;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.function.Function;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;

public enum PartAttachmentHandlerEnum 
{
	disposition
	{
		public boolean match(MimeBodyPart part)throws Exception
		{
			return "attachment".equalsIgnoreCase(part.getDisposition());
		}
		public File getFileToStore(Message message,MimeBodyPart part,Function<String,File> storage)throws Exception
		{
			String fileName=part.getFileName();
			// The storage function keeps only the last path element and rejects names that resolve
			// outside its folder.
			return storage.apply(fileName);
		}
	},
	embeddedimage
	{
		public boolean match(MimeBodyPart part)throws Exception
		{
			return (part.getContentType().contains("image"));
		}
		public File getFileToStore(Message message,MimeBodyPart part,Function<String,File> storage)throws Exception
		{
			IsAttachmentImage isImage=new IsAttachmentImage();
			String partFn=part.getFileName().trim();
			// file name may be followed by further parameters after ';'
			int pos=partFn.indexOf(';');
			if (pos>-1)
			{
				partFn=partFn.substring(0,pos).trim();
			}
			// inline parts without an image file name are named after their content type
			if ((!isImage.test(partFn)) && ("inline".equalsIgnoreCase(part.getDisposition())))
			{
				// An image/png part becomes image.png.
				partFn=part.getContentType().replace('/','.');
			}

			// A part of size 2048 named photo.jpg gives the sent time as yyyyMMdd_HHmmss, then
			// "_2048_photo.jpg".
			String fileName=RawFmtUtils.simpleDateFormat("yyyyMMdd_HHmmss").format(message.getSentDate())+
										"_"+part.getSize()+"_"+partFn;
			return storage.apply(fileName);
		}
	};
	public abstract boolean match(MimeBodyPart part)throws Exception;
	public abstract File getFileToStore(Message message,MimeBodyPart part,Function<String,File> storage)throws Exception;
	public static PartAttachmentHandlerEnum getHandler(MimeBodyPart part)
	{
		// Order matters: an image part with an attachment disposition is handled by disposition. A
		// match that throws counts as no match.
		for (PartAttachmentHandlerEnum pah:PartAttachmentHandlerEnum.values())
		{
			try
			{
				if (pah.match(part))
				{
					return pah;
				}
			}
			catch (Exception e)
			{
				
			}
		}
		return null;
	}
}
