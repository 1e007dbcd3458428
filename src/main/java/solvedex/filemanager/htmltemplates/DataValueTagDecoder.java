/*
 * Resolves value tags in HTML templates against a single count data file. For each tag TaggedFile
 * reports, onTag turns its set, variable and f attribute into a GCFValueField through the factory,
 * reads that field from the file, and returns the text. The text can be wrapped in a span whose
 * class names the field. The static MAKE_TAG helpers build tag text with this decoder's prefix or
 * another one, and DocumentTagDecoder reuses toOutputTag and MAKE_TAG with its own prefix.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueField;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueFieldCache;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueFieldFactory;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;

public class DataValueTagDecoder implements TaggedFile.TagListener
{
    private final RawTrafficDataPlusFilename originalCountDataFile;
    private final GCFReaderApplicationReports r;
    /**
     * Built once per decoder from the cache directory and shared by every field created during
     * this decoder's pass.
     */
    private final GCFValueFieldCache valueCache;
    private final GCFReaderApplicationReportsCache reportCache;
    
    
    /**
     * When false, onTag returns the bare value instead of the span-wrapped form.
     */
    public boolean addHTMLSpanToResult=true;
    
    protected DataValueTagDecoder(RawTrafficDataPlusFilename file,File valCacheDir,GCFReaderApplicationReportsCache reportCache,GCFReaderApplicationReports r)
    {
        originalCountDataFile=file;
        valueCache=new GCFValueFieldCache(valCacheDir);
        this.reportCache=reportCache;
        this.r=r;
    };

    @Override
    public Object onTag(TaggedFile.TagData tagData) throws Exception 
    {        
        // A tag without a set name resolves to null, as does any failure below, because the catch
        // swallows every exception.
        if (tagData.set==null) return null;
        
        try
        {
            CommonTagData ctd=CommonTagData.setFrom(tagData);
            
            GCFValueField vf = GCFValueFieldFactory.createField(ctd.name, ctd.variation,ctd.format,
                    valueCache,reportCache,r
            );
            
            String result = vf.get(originalCountDataFile);
            
            if (!addHTMLSpanToResult)
                return result;
            return toOutputTag("gcfvalue_"+ctd.name,result);
        }
        catch (Exception e)
        {
            return null;
        }
    };
    
    
    public static String toOutputTag(String name,Object value)
    {
        // A null value stays null, so a missing value does not produce an empty span; e.g.
        // ("gcfvalue_total", 12) gives <span class="gcfvalue_total">12</span>.
        if (value==null) return null;
        return "<span class=\"" + name + "\">" + value.toString() + "</span>";        
    }
    
    public static final String PREFIX="<gcfvalue:";

    public static String MAKE_TAG(String value, String  f)
    {
        return MAKE_TAG(PREFIX,value,f);
    }
    
    
    /**
     * Example: (PREFIX, "total", "0.0") yields <gcfvalue:total f="0.0" />; when f is null the
     * attribute is omitted, giving <gcfvalue:total />.
     */
    public static String MAKE_TAG(String prefix,String  value, String f)
    {
        StringBuilder result=new StringBuilder(prefix);
        result.append(value);
        if (f!=null)
        {
            result.append(' ');
            result.append("f=\"");
            result.append(f);
            result.append('"');
        }
        result.append(" />");
        return result.toString();
    }

    @Override
    public String getOpenTag() {
        return PREFIX;
    }

    @Override
    public String getCloseTag() {
        return "/>";
    }

    @Override
    public char getSplitChar() {
        return '_';
    }
    
    @Override
    public Function<TaggedFile.TagData,String> getFormatNull() 
    {
        return null;
    }
    
    
    
}
