/*
 * Resolves document tags in a template against one report page. onTag maps the tag's set name to a
 * GCFDocumentField constant and asks it for the page's value, using the tag's format. Like
 * DataValueTagDecoder, it can wrap the result in a span named after the field.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.export.html.TaggedFile;

import java.util.function.Function;

public class DocumentTagDecoder
    implements TaggedFile.TagListener    
   {


    
    
    
    public static final String PREFIX="<gcfdoc:";
    
    private final ReportPage page;
    public boolean addHTMLSpanToResult=true;
    
    public DocumentTagDecoder(ReportPage p)
    {
        this.page=p;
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
    public Object onTag(TaggedFile.TagData tagData) throws Exception {
        CommonTagData ctd=CommonTagData.setFrom(tagData);
        
                
        // Unlike the value decoder, nothing here catches errors. An unknown name makes valueOf
        // throw IllegalArgumentException and a null name throws NullPointerException, and both
        // propagate out of onTag.
        GCFDocumentField docField=GCFDocumentField.valueOf(ctd.name);
        
        Object result=docField.get(page, ctd.format);
                
        if (!addHTMLSpanToResult) return result;
        
        return DataValueTagDecoder.toOutputTag("gcfdoc_"+docField.name(), result);
    }

    
    public static String MAKE_TAG(GCFDocumentField value, String f)
    {
        return DataValueTagDecoder.MAKE_TAG(PREFIX,value.name(),f);
    }
    
    @Override
    public Function<TaggedFile.TagData, String> getFormatNull() {
        return null;
    }
    
}
