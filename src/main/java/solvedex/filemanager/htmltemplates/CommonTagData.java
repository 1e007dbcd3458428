/*
 * Copies three parts of a parsed TaggedFile tag that the decoders use: set becomes name, variable
 * becomes variation, and the f attribute becomes format.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.countbooks.export.html.TaggedFile;

public class CommonTagData 
{
    public String name;
    public String variation;
    public String format;
    
    
    public static CommonTagData setFrom(TaggedFile.TagData tagData)
    {
        CommonTagData ctd=new CommonTagData();
        ctd.name=tagData.set;
        ctd.variation=tagData.variable;
        ctd.format=tagData.getExtraDataAsXMLAttr("f");
        return ctd;
    }

}
