/*
 * Expands the tags in an HTML template by running its lines through a chain of TaggedFile passes,
 * one TagListener per tag family, each pass reading the previous pass's output. For a count file
 * the order is project tags, header tags, value tags, UI fields, then document tags. Header lines
 * go through project, document, then header tags. Every span-producing listener receives
 * options.addHTMLSpanToResult, so one switch controls span wrapping across the chain. The
 * multi-file parseLines repeats the single-file chain for each count and concatenates the results,
 * throwing once total time passes a cutoff.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.domod.ResourceMessages;
import solvedex.domod.StringToList;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCThrowException;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueField;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueFieldCache;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueFieldFactory;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HTMLTagLibraryDecoder 
    
{
    
    private final GCFReaderApplicationReports reports;
    private final ResourceMessages resources;
    private GCFileManagerCurrentProject project;
    
    /**
     * Mutable after construction; a change to addHTMLSpanToResult applies to listeners created by
     * later parse calls.
     */
    public final HTMLTagLibraryDecoderOptions options;
    
    public static class HTMLTagLibraryDecoderOptions
    {
        private File valueCacheDir;
        
        public boolean addHTMLSpanToResult=true;
    }
    
    public HTMLTagLibraryDecoder(File valueCacheDir,GCFileManagerCurrentProject p,GCFReaderApplicationReports rpts,ResourceMessages resources)
    {
        this.options=new HTMLTagLibraryDecoderOptions();
        
        options.valueCacheDir=valueCacheDir;                
        this.project=p;
        this.reports=rpts;
        this.resources=resources;
    };
    
    
    /**
     * Builds a standalone value field with no format. Every call uses a fresh value cache over the
     * configured directory and a new report cache from the project.
     */
    public GCFValueField createGCFValueField(String ID,String param) throws Exception
    {
        GCFValueFieldCache valueCache=new GCFValueFieldCache(options.valueCacheDir);
        return GCFValueFieldFactory.createField(ID, param, null, valueCache, project.newCache(), reports);
    };
    
    
    /**
     * Splits templateMid on newline characters, then runs the per-count version below.
     */
    public List<String> parseLines(Iterable<? extends RawTrafficDataPlusFilename> counts,ReportPage pg,String templateMid,long fileTimeCutoff) throws Exception
    {
        List<String> inputLines=splitIntoLines.apply(templateMid);
        return parseLines(counts,pg,inputLines,fileTimeCutoff);
    }
    
    public List<String> parseLines(Iterable<? extends RawTrafficDataPlusFilename> counts,ReportPage pg,List<String> inputLines,long fileTimeCutoff) throws Exception
    {        
        ArrayList<String> result = new ArrayList<String>();
        // With no input lines there is no work, so counts is not iterated and the cutoff never
        // applies.
        if (inputLines.size()==0) return result;
        
        long startAllTime=System.currentTimeMillis();
        
        long longestTime=0;
        RawTrafficDataPlusFilename longestFile=null;
        for (RawTrafficDataPlusFilename r : counts)
        {
            long startFileTime=System.currentTimeMillis();
            List<String> lines=parseLines(r,pg,inputLines);
            long fileTime=System.currentTimeMillis()-startFileTime;
            
            if (fileTime> longestTime)
            {
                longestFile=r;
                longestTime=fileTime;
            }
            
            // Elapsed time is measured from the start of the whole loop and checked after each
            // file, so the file that crosses the limit is parsed but its lines are not added.
            // Example: with a cutoff of 60000 ms, a total of 61000 ms after the third file and a
            // longest file of 4500 ms, the message reports 4 seconds, since the division
            // truncates.
            long totalTime=System.currentTimeMillis()-startAllTime;
            
            if (totalTime>fileTimeCutoff)
                GCThrowException.throwException("Taking too long. Longest file was " 
                        + longestFile + " which took " + (longestTime/1000) + " seconds");
            
            result.addAll(lines);
            
            
        }
        return result;
    }
   
    
    /**
     * Static variant for a single header line. It returns null for a null or empty line, skips the
     * project pass when project is null and the header pass when file is null, and always runs the
     * document pass. It returns the single resulting line.
     */
    public static String parseHeaderLine(GCFileManagerCurrentProject project,RawTrafficDataPlusFilename file,ReportPage pg,
            String line, HTMLTagLibraryDecoderOptions options)
    {
        if (line==null || line.length()==0) return null;
        
        
        List<String> inputLines=new ArrayList<String>();
        inputLines.add(line);
        
        // A null options falls back to defaults, so spans are added.
        if (options==null)
            options = new HTMLTagLibraryDecoderOptions();
        

        List<String> lines0=null;
        if (project!=null)
        {
            ProjectTagDecoder listener0=new ProjectTagDecoder(project);
            listener0.addHTMLSpanToResult=options.addHTMLSpanToResult;
            lines0 = TaggedFile.parseTemplateStrings(inputLines, listener0);
        }
        else
            lines0=inputLines;
        
        DocumentTagDecoder listener1=new DocumentTagDecoder(pg);
        listener1.addHTMLSpanToResult=options.addHTMLSpanToResult;
        List<String> lines1 = TaggedFile.parseTemplateStrings(lines0, listener1);
                
        
                
        DataValueTagDecoder listener2=null;
        
        
        List<String> result=null;
        
        if (file!=null)
        {
            HeaderTagDecoder listener3=new HeaderTagDecoder(file);
            listener3.addHTMLSpanToResult=options.addHTMLSpanToResult;
            result = TaggedFile.parseTemplateStrings(lines1, listener3);
        }        
        else
            result=lines1;
        
        return result.get(0);
    }
    
    private StringToList splitIntoLines=new StringToList('\n');
   
    
    /**
     * Each pass takes the previous pass's output list. The header pass is skipped for a null file
     * and the document pass for a null page. The value and UI-field passes always run and receive
     * file even when it is null.
     */
    public List<String> parseLines(RawTrafficDataPlusFilename file,ReportPage pg,List<String> inputLines)
    {
        ProjectTagDecoder listener0=new ProjectTagDecoder(project);
        listener0.addHTMLSpanToResult=options.addHTMLSpanToResult;
        List<String> lines0 = TaggedFile.parseTemplateStrings(inputLines, listener0);
        
        List<String> lines1=null;
        
        if (file!=null)
        {
            HeaderTagDecoder listener1=new HeaderTagDecoder(file);
            listener1.addHTMLSpanToResult=options.addHTMLSpanToResult;
            lines1 = TaggedFile.parseTemplateStrings(lines0, listener1);
        }
        else
            lines1=lines0;
        
        // A new report cache is taken from the project on each call, and the value cache is
        // rebuilt over the same directory.
        DataValueTagDecoder listener2=new DataValueTagDecoder(file,options.valueCacheDir,
                project.newCache(),reports);
        listener2.addHTMLSpanToResult=options.addHTMLSpanToResult;
        
        List<String> lines2 = TaggedFile.parseTemplateStrings(lines1, listener2);
        
        // The UI-field pass is not given the span option.
        UIFieldDecoder listener3=new UIFieldDecoder(file,resources);
        List<String> lines3=TaggedFile.parseTemplateStrings(lines2, listener3);
        
        if (pg==null) return lines3;
        
        DocumentTagDecoder listener4=new DocumentTagDecoder(pg);
        listener4.addHTMLSpanToResult=options.addHTMLSpanToResult;        
        return TaggedFile.parseTemplateStrings(lines3, listener4);
    }
    
    public List<String> parseTagFields(RawTrafficDataPlusFilename file,ReportPage pg,List<String> inputTagFields)
    {
        ProjectTagDecoder listener0=new ProjectTagDecoder(project);
        listener0.addHTMLSpanToResult=options.addHTMLSpanToResult;
        HeaderTagDecoder listener1=new HeaderTagDecoder(file);
        listener1.addHTMLSpanToResult=options.addHTMLSpanToResult;
        DataValueTagDecoder listener2=new DataValueTagDecoder(file,this.options.valueCacheDir,project.newCache(),reports);
        listener2.addHTMLSpanToResult=options.addHTMLSpanToResult;        
        DocumentTagDecoder listener3=new DocumentTagDecoder(pg);
        listener3.addHTMLSpanToResult=options.addHTMLSpanToResult;        
        
        ArrayList<String> FIXME = new ArrayList<String>();
        return FIXME;
    }
    
    /**
     * Returns null for a null template or one that splits into no lines. Otherwise it joins the
     * non-null output lines and ends each with CRLF, so a two-line result a, b becomes
     * "a\r\nb\r\n".
     */
    public String parse(RawTrafficDataPlusFilename file,ReportPage pg,String template)
    {
        if (template==null) return null;
        
        List<String> inputLines=this.splitIntoLines.apply(template);
        if (inputLines.size()==0) return null;
        
        List<String> output=parseLines(file,pg,inputLines);
        
        StringBuilder result=new StringBuilder();
        for (String l : output)
        {
            if (l!=null)
            {
                result.append(l);
                result.append("\r\n");
            }
        }
        return result.toString();
    }

      
}
