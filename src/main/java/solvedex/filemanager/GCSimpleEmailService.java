package solvedex.filemanager;

import solvedex.filemanager.email.GCEmailMessage;
import solvedex.filemanager.email.GCEmailServerContext;

import java.io.File;
import java.util.function.Consumer;

/**
 * Simple interface to an email server. Implementations supply a sender of messages
 * and a receiver of files, both configured through the server context.
 */
public abstract class GCSimpleEmailService {

    /**
     * Set by init; it is null until init has been called.
     */
    protected GCEmailServerContext context;

    public final void init(GCEmailServerContext c) throws Exception {
        this.context = c;
    }

    /**
     * Each call returns a new consumer; implementations read their configuration from context, so
     * init comes first.
     */
    public abstract Consumer<GCEmailMessage> newSender() throws Exception;

    public abstract Consumer<File> newReceiver() throws Exception;

}
