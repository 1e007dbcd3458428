/*
 * Names the project values a template can ask for and resolves them either from a SolveDexProject
 * record or from the currently open project. Constants with a body do one of three things: map to
 * a differently named member, build a value, or read the current project's local settings,
 * timeframes or counts. The current-project overload defers to the record overload using the
 * project's info. getValue resolves a plain name by trying this enum first and
 * SolveDexProjectMemberEnum second.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectMemberEnum;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.export.html.TimeframeTablePrinter;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.Timeframe;

import java.util.List;

/**
 * Constants without a body fall back to the project member of the same name, so their names must
 * match SolveDexProjectMemberEnum.
 */
public enum GCFProjectField 
{
    title
    {
        @Override
        public Object get(SolveDexProject project,String format)
        {
            return SolveDexProjectMemberEnum.name.get(project);
        }        
    }, description,myprojectid
    {
        @Override
        public Object get(SolveDexProject project,String format)
        {
            return SolveDexProjectMemberEnum.supplierprojectid.get(project);            
        }
    },projectid,clientemail,clientname, clientorgid,clientprojectid,latitude,longitude,radiuskm
    {
        @Override
        public Object get(SolveDexProject project,String format)
        {
            return SolveDexProjectMemberEnum.radius.get(project);
        }
    },crmurl
    {
        @Override
        public Object get(SolveDexProject project,String format)
        {
            return "https://vendor.example/crm/shared/projectview/" + project.getGCProjectID();
        }
    },
    /** The directory where source files are located */
    sourcedir
    {
        @Override
        public Object get(GCFileManagerCurrentProject p,String format) 
        {
            return p.getLocalSettings().sourceDir;
        }
    },supplychainid
    {
        @Override
        public Object get(GCFileManagerCurrentProject p,String format) 
        {
            return p.getLocalSettings().supplyChainID;
        }
    }, timeframetable
    {
        @Override
        public Object get(GCFileManagerCurrentProject project,String format) throws Exception
        {
            TimeframeTablePrinter p=new TimeframeTablePrinter();
            return p.toString(null, project.dbfile().getTimeframes());
        }
    },date
    {
        @Override
        public Object get(GCFileManagerCurrentProject project,String format) throws Exception
        {
            // Zero means no date was found and yields null below. The earliest counted file wins,
            // and the first timeframe's start is used only when there is no such file.
            long msecs=0;
            RawTrafficDataPlusFilenameAndTags result = project.counts().getSummary().earliestFile;
            
            if (result==null)
            {
                List<Timeframe> tfs = project.dbfile().getTimeframes();
                if (tfs.size()>0)
                    msecs=tfs.get(0).getStartTime();                
            }
            else
                msecs=result.fileName.getStartDate().getTimeInMillis();
            
            // A null format yields ISO-8601 date-only text; otherwise the given pattern is applied
            // through RawFmtUtils.
            if (msecs==0)
                return null;
            else if (format==null)
                return (Object) RawFmtUtils.ISO8601_DATEONLY_format(msecs);
            else
            {
                return RawFmtUtils.simpleDateFormat(format).format(msecs);
            }
        }
    };
    
    
    /**
     * This is the record-based default. Any exception, including the IllegalArgumentException
     * valueOf throws when no member shares this name, becomes null, and format is ignored.
     */
    public Object get(SolveDexProject project,String format)
    {
        try
        {
            return SolveDexProjectMemberEnum.valueOf(this.name()).get(project);
        }
        catch (Exception e) { return null; }
    }
    
    /**
     * Constants that override only this overload, such as sourcedir, are resolved here. All others
     * fall through to the record overload using the project's info.
     */
    public Object get(GCFileManagerCurrentProject p,String format) throws Exception
    {
        return get(p.getPs().info(),format);
    }

    
    /**
     * Returns null when neither enum has the name. It calls the record overload, so constants that
     * override only the current-project overload, such as sourcedir, timeframetable and date, take
     * the default by-name lookup here.
     */
    public static Object getValue(String name, SolveDexProject project,String format )
    {
        GCFProjectField f =null;
        
        try
        {
            f=valueOf(name);
        }
        catch (Throwable t) { }
        
        if (f!=null)
            return f.get(project,format);
        
        SolveDexProjectMemberEnum m=null;
        try
        {
          m=SolveDexProjectMemberEnum.valueOf(name);
        }
        catch (Throwable t) { }
        
        if (m!=null)
            return m.get(project);
        
        return null;
    }
    
}
