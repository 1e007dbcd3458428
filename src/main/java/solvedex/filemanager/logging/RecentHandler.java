/*
 * Keeps the formatted text of the most recent records, newest first, in an observable list exposed
 * as messagesProperty. A record whose formatting throws is reported to the error manager and
 * dropped.
 */
package solvedex.filemanager.logging;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RecentHandler extends Handler
{
    private ObservableList<String> messages = FXCollections.observableArrayList();
    private int N;
    public final ListProperty<String> messagesProperty = new SimpleListProperty<String> (messages);

    public RecentHandler(final int capacity)
    {
        N = capacity;
        setFormatter(new SimpleFormatter());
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
        push(msg);
    }
    
    private void push(String msg)
    {
        // Insert at the front, then trim the oldest: with capacity 3, a fourth message pushes out
        // the first, and with capacity 0 the list stays empty.
        messages.add(0, msg);
        if(messages.size() > N)
            messages.remove(messages.size() - 1);
    }

    @Override
    public void flush() { }

    @Override
    public void close() throws SecurityException { }
}
