/*
 * Contract for writing an email from a MailToRec, a body and a file.
 */
package solvedex.gcfreader;

import java.io.File;

public interface _GCFEmailWriter {
    void writeEmail(MailToRec rec, String body, File filePlaceHolder) throws Exception;
}
