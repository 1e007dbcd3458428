/*
 * Builds a project from every file that the ECx filter accepts in a user-chosen directory tree.
 * getUserInputs must run first: it creates the converter, asks for the source directory and
 * prepares a scratch directory. executeNoUI walks the tree, converts each file into the scratch
 * directory and stores the results in the shared context under "filescreated". createProject then
 * makes a project described by the directory's path, and afterCreate moves the converted files
 * into that project's bound directory and reloads.
 */
package solvedex.filemanager.newproject.ecx;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.scripts.registerec0.RegisteredFileInfo;
import solvedex.filemanager.surveys.SurveyManagerDataStore_File;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {
    final SurveyManagerDataStore_File.ECxFilter filter = new SurveyManagerDataStore_File.ECxFilter();
    /**
     * Stays null until getUserInputs runs, so executeNoUI depends on that call having happened
     * first.
     */
    BiFunction<File, File, RegisteredFileInfo> converter = null;


    @Override
    public ECxInputs getUserInputs(Map<String,Object> commonContext) throws Exception {
        converter = SurveyManagerDataStore_File.createECxConverter();
        ECxInputs result= new ECxInputs();
        // A null directory is not rejected here; addFromDir treats it as empty, so executeNoUI
        // later returns false.
        result.dir = prompt.recentSettings.promptDir("dir", getDescription(), getTempDir());
        result.tempDir = getTempDir("gcfilemanager_ecx");
        // The boolean from mkdir is ignored, so a scratch directory that already exists is reused
        // as it is.
        result.tempDir.mkdir();
        return result;
    }

    @Override
    public boolean executeNoUI(ProjectMacroInputs in, Map<String,Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        ECxInputs inputs = (ECxInputs) in;
        ArrayList<File> ec0Files = new ArrayList<>();
        addFromDir(inputs.dir, ec0Files);


        // An empty tree stops the run before any conversion, and nothing is put under
        // "filescreated".
        if (ec0Files.size() == 0)
            return false;

        List<RegisteredFileInfo> filesCreated = new ArrayList<>();
        double completed = 0;
        for (File f : ec0Files) {
            // The returned tempFilename is resolved against this same tempDir in afterCreate.
            RegisteredFileInfo fileInfo = converter.apply(f, inputs.tempDir);
            filesCreated.add(fileInfo);

            // The consumer gets a status text of serial plus file name; returning false ends the
            // run without storing the list.
            boolean keepGoing = consumer.test(fileInfo.counterSerial+" "+f.getName());
            if (!keepGoing)
                return false;

            // Progress is reported before the counter goes up, so with 4 files the values sent are
            // 0, 0.25, 0.5 and 0.75, and 1.0 is never sent.
            keepGoing = progress.test(completed / ec0Files.size());
            if (!keepGoing)
                return false;

            ++completed;
        }

        // afterCreate reads this key to find the converted files.
        commonContext.put("filescreated", filesCreated);

        return true;
    }

    private void addFromDir(File dir, List<File> result) {
        if (dir == null) return;
        // Recursion only enters subdirectories that the filter accepts, and every accepted
        // non-directory is collected.
        for (File f : dir.listFiles(filter)) {
            if (f.isDirectory())
                addFromDir(f, result);
            else
                result.add(f);
        }
    }

    @Override
    public PsSingleProject createProject(ProjectMacroInputs in,  Map<String,Object> commonContext, DoublePredicate progress) throws Exception {
        ECxInputs inputs = (ECxInputs) in;

        // The project ID is 0, the title is fixed and the description slot gets the source
        // directory's absolute path.
        PsSingleProject project = gcfm.createProject (0,
                                                      "ECx File Finder", System.currentTimeMillis(), inputs.dir.getAbsolutePath(),
                                                      null, // supply chain
                 0, 0, 0, 0,
                null, // client
                null, // areaname
                null, // Address2
                null, // Address3
                false
        );
        return project;
    }

    @Override
    protected void afterCreate(ProjectMacroInputs in, PsSingleProject project, Map<String,Object> commonContext) throws Exception {
        ECxInputs inputs = (ECxInputs) in;
        // The key files are read from the current project in the UI state, so this project has to
        // be made current first.
        gcfm.getUIState().setCurrentProject(project, true);

        KeyProjectFiles keyFiles = ((GCFileManagerCurrentProject) gcfm.getUIState().getProject().getValue()).getKeyFiles();
        List<RegisteredFileInfo> filesCreated = (List) commonContext.get("filescreated");
        for (RegisteredFileInfo f : filesCreated) {
            File gcf = new File (inputs.tempDir, f.tempFilename.toString());
            // Entries with no matching file left in tempDir are skipped.
            if (gcf.exists()) {
                File boundFile = new File(keyFiles.getBoundDir(), f.tempFilename.toString());
                gcf.renameTo(boundFile);
            }
        }

        // Reloads so that the files just moved into the bound directory are picked up.
        gcfm.reloadFiles(true, false);
    }

    @Override public String getWorkbenchColumnSet() {
        return "mtexec";
    }
}
