/*
 * Creates a welcome project filled with sample traffic files, and asks the user nothing.
 * getUserInputs returns NoInputs, no popup form is used, and executeNoUI has no work to do.
 * createProject makes a new project from the product's long name, a fixed description and a client
 * name. afterCreate then builds two sample files through ExampleFileFactoryEnum and imports them
 * into it.
 */
package solvedex.filemanager.newproject.exampleprojectusa;

import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.NoInputs;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {
    /** no inputs are needed for the example project */
    @Override
    public NoInputs getUserInputs(Map<String,Object> context) throws Exception {
        // Returns an empty input object so the wizard steps still get a non-null argument.
        return new NoInputs();
    }

    /** returns false: no popup form */
    @Override public boolean usePopupForm() { return false; }

    @Override
    public boolean executeNoUI(ProjectMacroInputs inputs, Map<String,Object> context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        // Nothing is fetched or converted, so the run reports success right away.
        return true; // completed
    }

    /** creates the project; the inputs are ignored */
    @Override
    public PsSingleProject createProject(ProjectMacroInputs inputs_must_be_ignored, Map<String,Object> context_ignored, DoublePredicate progress) throws Exception {
        // create new project
        PsSingleProject result = gcfm.createProject(   -1, // new project
                                                       getProjectName(),
                                                       System.currentTimeMillis(),
                                                       getProjectDescription(),
                                                       null, // supply chain
                                                       0,0,0,0, // no lat/lng
                                                       getClientName(),
                                                       null, // areaname
                                                       "support@company.example", // Address2
                                                       null, // Address3
                                                       false
        );
        return result;
    }

    /** runs after createProject, here is where the sample files get imported */
    @Override
    protected void afterCreate(ProjectMacroInputs inputs, PsSingleProject project, Map<String,Object> commonContext) throws Exception {
        // The files are built in memory here and handed straight to the import helper.
        ArrayList<RawTrafficDataPlusFilename> sampleFiles = new ArrayList<>();
        addFiles(sampleFiles);
        gcfm.createFileImportHelper().importGCData(sampleFiles, false, true);
    }

    /** used in createProject as the GC project client */
    protected String getClientName() {
        return "Myself";
    }

    protected String getProjectName() {
        getEngine();
        // The title is built from the product's long name in the application version.
        return "Welcome to " + GCFReaderApplication.VERSION.getLongProductName();
    }

    protected String getProjectDescription() {
        getEngine();
        return "GC File Manager" + " lets you organize and report count data from multiple sources";
    }

    /** marks up the files to create for project */
    protected void addFiles(List<RawTrafficDataPlusFilename> sampleFiles) throws Exception {
        // Both files share this start-of-today calendar and differ only in station ID and
        // location.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendarTodayStart();
        sampleFiles.add(ExampleFileFactoryEnum.SanFrancisco.create("GC001", gc));
        sampleFiles.add(ExampleFileFactoryEnum.NewYork.create("GC901", gc));
    }
}
