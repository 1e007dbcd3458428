/*
 * Collects every log record and publishes a filtered, formatted text of them through a JavaFX
 * string property. publish appends each passing record to a cached text and pushes the whole text
 * to the property. setFilter changes which levels show and rebuilds the text from the full record
 * list. The nested filter can hide INFO, CONFIG and SEVERE records separately, while records of
 * other levels always pass, and the nested formatter turns one record into one or more lines.
 */
package solvedex.filemanager.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CategoryHandler extends Handler
{
    /**
     * Holds every published record, including filtered-out ones, so a later filter change can show
     * them again.
     */
    private final List<LogRecord> records = new ArrayList<> ();
    private StringBuilder cache = new StringBuilder();
    public final StringProperty messageProperty = new SimpleStringProperty();

    private final CategoryHandlerFilter filter = new CategoryHandlerFilter();
    
    static class CategoryHandlerFilter implements Predicate<LogRecord>
    {
        private boolean info = true;
        private boolean error = true;
        private boolean file = true;

        /**
         * Levels are compared by identity, so only the exact INFO, CONFIG and SEVERE constants can
         * be hidden, and WARNING or FINE records always pass.
         */
        @Override public boolean test(final LogRecord record)
        {
            if(!info && record.getLevel() == Level.INFO)
                return false;
            if(!file && record.getLevel() == Level.CONFIG)
                return false;
            if(!error && record.getLevel() == Level.SEVERE)
                return false;
            return true;
        }        
    }
    
    public final GCLogFormatter format = new GCLogFormatter(this);
    
    public static class GCLogFormatter implements Function<LogRecord,String>
    {
        private Handler parent;
        private SimpleDateFormat sdf;
        public final String FORMAT = "EEE HH:mm:ss.SSS";
        
        private GCLogFormatter(Handler parent)
        {
            this.parent = parent;
            sdf = new SimpleDateFormat(FORMAT);
        }
        
        @Override public String apply(LogRecord record)
        {
            StringBuilder result = new StringBuilder();
            // A SEVERE record with message "x" logged on a Monday at 09:05:03.120 gives "Mon
            // 09:05:03.120 ERROR x", with the day name following the default locale.
            result.append(sdf.format(record.getMillis()));
            result.append(' ');
            
            if(record.getLevel() == Level.CONFIG)
                result.append("FILE ");
            else if(record.getLevel() == Level.SEVERE)
                result.append("ERROR ");
            
            // Uses the raw message, so any parameters in the record are not substituted.
            String msg = record.getMessage();
            if(msg != null)
                result.append(msg);
            
            if(record.getThrown() != null)
            {
                StringWriter errors = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(errors));
                result.append('\n');
                result.append(errors.toString());
            }
            return result.toString();
        }
    }
    
    public CategoryHandler()
    {
        setFormatter(new SimpleFormatter());
    }
    
    @Override
    public void publish(final LogRecord record)
    {
        records.add(record);
        
        if(filter.test(record))
        {
            // Newline only between entries, so the text has no trailing line break and matches
            // what toText builds.
            if(cache.length() > 0)
                cache.append('\n');
            cache.append(format.apply(record));
            messageProperty.set(cache.toString());
        }
    }
    
    public CategoryHandler setFilter(final boolean info, final boolean error, final boolean file)
    {
        filter.info = info;
        filter.error = error;
        filter.file = file;
        // Rebuilding is needed because the cache holds only the records that passed the old
        // filter.
        invalidateCache();
        return this;
    }
    
    private void invalidateCache()
    {
        cache = new StringBuilder(toText());
        messageProperty.set(cache.toString());
    }
    
    private String toText()
    {
        StringBuilder result = new StringBuilder();
        for(LogRecord record : records)
            if(filter.test(record))
            {
                if(result.length() > 0)
                    result.append('\n');
                result.append(format.apply(record));
            }
        return result.toString();
    }

    @Override public void flush() { }

    @Override public void close() throws SecurityException { }
}
