/*
 * Plain mutable holder for a mail message's subject, body and attachment.
 */
package solvedex.gcfreader;

public class MailToRec {
    
    public String subject;
    public String body;
    public String attachment;

}
