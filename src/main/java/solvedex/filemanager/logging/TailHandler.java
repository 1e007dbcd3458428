/*
 * Forwards each record's raw message and throwable to a callback installed by init; records
 * published before init, or whose formatting throws, reach no callback.
 */
package solvedex.filemanager.logging;

import java.util.function.BiConsumer;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class TailHandler extends Handler
{
    private BiConsumer<String,Throwable> callback;
    
    public TailHandler() { setFormatter(new SimpleFormatter()); }
    
    public void init(final BiConsumer<String,Throwable> callback)
    {
        this.callback = callback;
    }

    @Override
    public void publish(final LogRecord record)
    {
        String msg = null;
        try
        {
            msg = getFormatter().format(record);
        }
        catch(final Exception ex)
        {
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        // The callback gets the unformatted message rather than the formatter's output, so its
        // text has no timestamp or level prefix.
        if(callback != null)
            callback.accept(record.getMessage(),record.getThrown());
    }

    @Override
    public void flush() { }

    @Override
    public void close() throws SecurityException { }
}
