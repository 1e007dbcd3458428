/*
 * Provides a PsSingleProject that delegates project info, counts, tags, timeframes, reports,
 * downloads and database access to a wrapped PsSingleProjectImpl, building only its scenes view
 * itself. The static factory picks this class when the project's database file exists and falls
 * back to the file-based implementation otherwise; createDB uses the same constructor to write the
 * initial project record.
 */
package solvedex.project.dbimpl;

import solvedex.SolveDexProjectDataConfiguration;
import solvedex.KeyGenerator;
import solvedex.domod.SolveDexProject;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectDownloads;
import solvedex.project.PsProjectFileTags;
import solvedex.project.PsProjectReports;
import solvedex.project.PsProjectUnboundFiles;
import solvedex.project.PsScenes;
import solvedex.project.PsSingleProject;
import solvedex.project.PsTimeframes;
import solvedex.project.impl.PsSingleProjectImpl;
import solvedex.ps.ProjectFileIndex;
import solvedex.psusers.io.GCFMProjectDB;

public class PsSingleProjectDBImpl implements PsSingleProject {

    /**
     * Built lazily on the first scenes() call and reused afterwards.
     */
    private PsScenesDBImpl scenes;
    private final PsSingleProjectImpl files;

    @Override
    public GCFMProjectDB dbfile() { return files.dbfile(); }

    @Override
    public long getLastUpdate() {
        return files.getLastUpdate();
    }

    protected final SolveDexProjectDataConfiguration configuration() { return files.configuration; }

    protected final KeyGenerator keyGen() { return files.keyGen; }

    /**
     * Returns the database-backed project when the index's DB file exists, the file-based
     * PsSingleProjectImpl when only the project files exist, and null when neither is present.
     */
    public static PsSingleProject createProject_PartialMigration(long aGCProjectID, SolveDexProjectDataConfiguration c, KeyGenerator keyGen, long maxIterateT, int aMaxReaderThr) throws Exception {
        ProjectFileIndex fileIndex = new ProjectFileIndex(aGCProjectID, c.getProjectDir(aGCProjectID));
        if(fileIndex.getDBFile().exists()) return new PsSingleProjectDBImpl(aGCProjectID, c, keyGen, maxIterateT, aMaxReaderThr);
        if(fileIndex.exists()) return new PsSingleProjectImpl(c, keyGen, aGCProjectID, null, maxIterateT, aMaxReaderThr);
        return null;
    }
    private PsSingleProjectDBImpl(long aGCProjectID, SolveDexProjectDataConfiguration c, KeyGenerator keyGen, long maxIterateT, int aMaxReaderThr) throws Exception {        files = new PsSingleProjectImpl(c, keyGen, aGCProjectID, null, maxIterateT, aMaxReaderThr);    }
    
    public static void createDB(long aGCProjectID, SolveDexProjectDataConfiguration c, SolveDexProject p, long maxIterateT, int aMaxReaderThr) throws Exception {
        // Constructed with a null KeyGenerator, so this instance serves only to reach the database
        // file for the store below.
        PsSingleProjectDBImpl impl = new PsSingleProjectDBImpl(aGCProjectID, c, null, maxIterateT, aMaxReaderThr);
        p.setStatus(1);
        impl.dbfile().storeProject(p);
    }

    public long getProjectID() {  return files.fileIndex.projectID;   }

    protected ProjectFileIndex getProjectIndex() {        return files.fileIndex;    }

    @Override
    public SolveDexProject info() { return files.info(); }

    @Override
    public PsProjectCountData counts() { return files.counts(); }

    @Override
    public PsProjectFileTags tags() { return files.tags();  }

    @Override
    public PsTimeframes timeframes() { return files.timeframes(); }

    @Override
    public PsProjectUnboundFiles unbound() { return files.unbound(); }
    
    @Override
    public PsProjectReports reports() { return files.reports(); }

    @Override
    public PsProjectDownloads downloads() { return files.downloads(); }

        @Override
    public PsScenes scenes() { 
        if(scenes == null) {
            KeyProjectFiles kp = new KeyProjectFiles(this, this.configuration().getVideoRootDir());
            // The alternate video directory comes from KeyProjectFiles, resolved against the
            // configured video root directory.
            scenes = new PsScenesDBImpl(dbfile(), kp.getVideoDefaultDir());
        }
        return scenes; 
    }

    @Override
    public String toString() { return files.info().getName(); }

    @Override
    public void delete() {
    }

}
