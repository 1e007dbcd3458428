package solvedex.filemanager.email.impl;

import solvedex.gcfreader.MailToRec;
import solvedex.gcfreader._GCFEmailWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Writes the mail as an unsent RFC 822 message (.eml), which a mail program opens ready to address
 * and send; the record's attachment, when set, goes with it.
 */
public class GCFEMLWriter implements _GCFEmailWriter {

	@Override
	public void writeEmail(MailToRec rec, String rawFileName, File emlFile) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setSubject(rec.subject, "UTF-8");
		msg.setHeader("X-Unsent", "1");

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(rec.body != null ? rec.body : "", "UTF-8");
		multipart.addBodyPart(text);
		if (rec.attachment != null) {
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(rec.attachment);
			multipart.addBodyPart(file);
		}
		msg.setContent(multipart);
		msg.saveChanges();

		try (OutputStream out = new FileOutputStream(emlFile)) {
			msg.writeTo(out);
		}
	}
}
