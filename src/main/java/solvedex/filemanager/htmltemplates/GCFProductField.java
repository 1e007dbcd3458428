/*
 * Supplies fixed product strings and the current time to templates. Every constant ignores format
 * except time and timelocal. Those two return the current epoch milliseconds when format is null
 * and a formatted string otherwise.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.traffic.formats.RawFmtUtils;

import java.text.SimpleDateFormat;

public enum GCFProductField 
{
    name
    {
        @Override
        public Object getData(String format)
        {
            return "Count File Manager";
        }
    }, appid
    {
        @Override
        public Object getData(String format)
        {
            return "gcfilemanager";
        }
    },copyright
    {
        @Override
        public Object getData(String format)
        {
            return GCFReaderApplication.VERSION.COPYRIGHT;
        }
    },version
    {
        @Override
        public Object getData(String format)
        {
            return "2.1.47";
        }
    },time
    {
        @Override
        public Object getData(String format)
        {
            // time formats through RawFmtUtils.simpleDateFormat, whereas timelocal builds a plain
            // SimpleDateFormat, which uses the JVM's default time zone.
            if (format==null)
                return System.currentTimeMillis();
            else
                return RawFmtUtils.simpleDateFormat(format).format(System.currentTimeMillis());
        }
    },timelocal    
    {
        @Override
        public Object getData(String format)
        {
            if (format==null)
                return System.currentTimeMillis();
            else
            {
                // Pattern letters follow SimpleDateFormat, so "yyyy-MM-dd HH:mm" gives a
                // 16-character local timestamp; an invalid pattern throws
                // IllegalArgumentException.
                SimpleDateFormat sdf=new SimpleDateFormat(format);
                return sdf.format(System.currentTimeMillis());
            }
        }
    },gcfmurl
    {
        @Override
        public Object getData(String format)
        {
            return "https://vendor.example/downloads/reader/";
        }
    };
    
    
    
    public abstract Object getData(String format);
}
