/*
 * Imports images fetched from an e-mail folder into a new project. getUserInputs collects the
 * mailbox, password, server, folder, an optional date and an optional supply chain, and returns
 * null as soon as any required prompt is cancelled. executeNoUI has EmailImagesHelper fetch the
 * files into a scratch directory and stores the list under "files". createProject refuses an empty
 * list, creates the project and can record a supply chain preference. afterCreate imports the same
 * list and then makes the project current.
 */
package solvedex.filemanager.newproject.emailimages;

import solvedex.filemanager.EmailImagesHelper;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.gcfreader.config.GCEmailConfig;
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentials;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * Macro to fetch images from e-mail and import them
 */
public class Main extends NewProjectWizard {

    public Main() { }

    @Override
    public boolean executeNoUI(ProjectMacroInputs in,  Map<String,Object> context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        EmailImagesInputs inputs = (EmailImagesInputs) in;
        File tempDir = super.getTempDir("gcfilemanager_emailimages");
        EmailImagesHelper helper = new EmailImagesHelper(gcfm, tempDir);
        // Passes the wizard's consumer and progress predicates on to the helper for the fetch.
        helper.setCallbacks(consumer,progress);


        List<File> files = helper.fetch(inputs.userEmail, inputs.password, inputs.host, inputs.folder, inputs.yyyyMMdd_JanEq1, inputs.timeZoneOffsetMins);
        // Both createProject and afterCreate read this list back from the context.
        context.put("files", files);
        return true;
    }

    @Override
    public PsSingleProject createProject(ProjectMacroInputs in, Map<String,Object> context, DoublePredicate progress) throws Exception {
        EmailImagesInputs inputs = (EmailImagesInputs) in;
        List<File> files = (List) context.get("files");

        // An empty fetch is reported through throwException, with the folder named, before any
        // project is made.
        if (files.size() == 0)
            throwException("No images were found in " + inputs.folder);

        // The prompted ID is passed as given, and the prompt says -1 means a new ID. The folder
        // fills the description slot, and the e-mail address goes where the other wizards put
        // Address2.
        PsSingleProject project = gcfm.createProject(inputs.projectID, inputs.toProjectTitle(getDescription()),
                                                     System.currentTimeMillis(), inputs.folder,
                                                     null,
                                                     0, 0, 0, 0, // lat/lng
                                                     null, null,
                                                     inputs.userEmail,
                                                     null, false);

        // With no supply chain chosen, no local settings are written.
        if (inputs.supplyChainID != null) {
            // set GFC supply chain preference
            GCFileManagerCurrentProject.ProjectLocalSettings localSettings = new GCFileManagerCurrentProject.ProjectLocalSettings();
            localSettings.supplyChainID = inputs.supplyChainID;
            // The preference is stored against the project's GC project ID.
            gcfm.engine.editLocalSettings(project.info().getGCProjectID(), localSettings.toProperties());
        }

        return project;
    }

    @Override
    public ProjectMacroInputs getUserInputs(Map<String,Object> context) throws Exception {

        // The configured e-mail service provides the default host and the list of folders to
        // choose from.
        return getInputs(gcfm.engine.config.getEmailService());
    }

    /**
     * Each required prompt that returns null cancels the whole input by returning null, while the
     * date and supply chain may stay unset.
     */
    private EmailImagesInputs getInputs(GCEmailConfig emailConfig) throws Exception {
        EmailImagesInputs result = new EmailImagesInputs();

        result.projectID = prompt.promptLong("Enter the project ID.\nLeave as -1 to create a new ID", -1L);
        if (result.projectID == null) return null;

        result.userEmail = prompt.promptEmail("Enter the email address", "counts@customer.example");
        if (result.userEmail == null) return null;

        // A password stored for this address under the emailinbox prefix is used, so the password
        // prompt is skipped.
        GCCredentials emailPassword = gcfm.engine.getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.emailinbox, result.userEmail);
        if (emailPassword == null) {
            result.password = prompt.promptPassword("Enter your password");
        } else {
            result.password = emailPassword.getPassword();
        }
        if (result.password == null) return null;

        result.host = prompt.promptString("Enter server name", emailConfig.incomingHost);
        if (result.host == null) return null;

        result.folder = prompt.promptEnum("Enter folder name", emailConfig.folders, null);
        if (result.folder == null) return null;

        result.yyyyMMdd_JanEq1 = prompt.promptISODate(System.currentTimeMillis());
        // The offset is recorded only when a date is chosen. getRawOffset leaves out daylight
        // saving, so a zone at UTC-5 gives -18000000 / 60000 = -300 minutes.
        if (result.yyyyMMdd_JanEq1 != null)
            result.timeZoneOffsetMins = TimeZone.getDefault().getRawOffset() / 60000;

        { // supply chain
            // The stored relay credentials supply the choices, and with none stored the prompt is
            // skipped.
            GCCredentials[] supplyChains = gcfm.engine.getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay);
            if (supplyChains.length > 0) {
                Object[] options = new Object[supplyChains.length + 1];
                // A null first option lets the user pick no supply chain.
                options[0] = null;
                for (int i = 0; i < supplyChains.length; ++i) {
                    options[i + 1] = supplyChains[i].getId();
                }
                result.supplyChainID = prompt.promptEnum("Enter supply chain ID", options, null);
            }
        }

        return result;
    }

    @Override
    protected void afterCreate(ProjectMacroInputs inputs, PsSingleProject project, Map<String,Object> context) throws Exception {
        List<File> files = (List) context.get("files");
        // No scratch directory is passed, since this helper only imports files that were already
        // fetched.
        EmailImagesHelper helper = new EmailImagesHelper(gcfm, null);
        helper.importAndMoveToRepository(files);

        // The project becomes current only after its files are imported.
        gcfm.getUIState().setCurrentProject(project, true);
    }
}
