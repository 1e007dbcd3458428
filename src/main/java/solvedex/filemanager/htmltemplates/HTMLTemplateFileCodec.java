/*
 * Stores an editable template body inside an HTML file between two fixed marker comment lines, and
 * reads it back. encode writes optional text before, the start marker, the body, the end marker,
 * and optional text after. decode splits the file's lines into those three parts, switching its
 * target on each marker.
 */
package solvedex.filemanager.htmltemplates;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class HTMLTemplateFileCodec {
    
    private final File f;
    
    public HTMLTemplateFileCodec(File f)
    {
        this.f=f;
    };
    
    private String START_LINE="<!-- COUNTBOOKS TEMPLATE START : DO NOT REMOVE -->";
    private String END_LINE="<!-- COUNTBOOKS TEMPLATE END : DO NOT REMOVE -->";
    
    /** Writes the HTML file with mid enclosed by the start and end marker lines
     * 
     * @throws FileNotFoundException 
     */
    public void encode(String before, String mid,String after) 
            throws FileNotFoundException
    {
        // PrintWriter creates or truncates the file, and a missing parent directory raises
        // FileNotFoundException.
        PrintWriter out=new PrintWriter(f);
        try
        {
            if (before!=null)
                out.println(before);
            out.println(START_LINE);
            // Both markers are written even when mid is null, so decode can split any file written
            // here.
            if (mid!=null)
            out.println(mid);
            
            out.println(END_LINE);
            if (after!=null)
            out.println(after);

            out.flush();
        }
        finally
        {
            out.close();
        }
    }
    
    /** returns [before,mid,after] */
    public String[] decode() throws IOException
    {
        StringBuilder[] html=new StringBuilder[]{new StringBuilder(),new StringBuilder(),new StringBuilder()};
        
        List<String> lines=CopyUtils.loadStrings(f);
        StringBuilder sb=html[0];

        for (String d : lines)
        {
            // Marker lines must match exactly, including whitespace, and are dropped; every other
            // line gets a CRLF appended. A file with no markers lands entirely in before, and a
            // start marker after the end marker sends later lines back to mid.
            if (d.equals(START_LINE))
                sb=html[1];
            else if (d.equals(END_LINE))
                sb=html[2];
            else
            {
                sb.append(d);
                sb.append("\r\n");
            }
        }
        
        return new String[]{ html[0].toString(), html[1].toString(), html[2].toString() };        
    }
    
    
    
}
