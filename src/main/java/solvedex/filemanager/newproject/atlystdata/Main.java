/*
 * Builds a new project from Atlyst station data in four steps. getUserInputs copies the API key
 * from the linked "atlyst_0" credentials into a fresh AtlystInputs. executeNoUI lists the sites,
 * downloads each station's vehicle records and writes each set to its own temp text file.
 * createProject makes an empty named project, and afterCreate imports the downloaded files into
 * it. The AtlystInputs object is the only state passed between the steps, so afterCreate sees only
 * the files that executeNoUI has already recorded.
 */
package solvedex.filemanager.newproject.atlystdata;

import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Response;
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsStore;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {

    @Override
    public ProjectMacroInputs getUserInputs(Map<String, Object> context) throws Exception {
        AtlystInputs inputs = new AtlystInputs();
        GCCredentialsStore store = gcfm.engine.getCredentialsManager().getCredentialsStore("atlyst_0");
        // Fails the wizard before any network call when no credential is stored under that name.
        if (store.get() == null) {
            throw new Exception("You must have a linked 'atlyst_0' service account containing the API key");
        }
        // The stored credential's password is used as the API token for every later call.
        inputs.api.address.token = ((GCCredentials) store.get()).getPassword();
        return inputs;        
    }

    
    
    @Override
    public boolean executeNoUI(ProjectMacroInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        AtlystInputs atlyst = (AtlystInputs) inputs;
        
        consumer.test("Getting site list");
        Response response = atlyst.api.list_sites.exec();
        atlyst.headers = response.getStations();
        
        int index = 0;
        for (AtlystStationRecord station : atlyst.headers) {
            // Progress is reported before each station as the fraction already done, so four
            // stations give 0, 0.25, 0.5 and 0.75, then 1.0 after the loop. If either callback
            // returns false, the run ends with false, and files already written stay in
            // downloadedFiles.
            boolean cont = progress.test(((double) index) / atlyst.headers.size());
            if (!cont) {
                return false;
            }
            cont = consumer.test("Getting " + station.getClientSiteID() + " [" + station.getAtlystSiteID() + "]");
            if (!cont) {
                return false;
            }
            RawTrafficData rtd = atlyst.api.individual_vehicles.exec(station);
            // The temp file name is derived from the downloaded data itself.
            RawTrafficDataFilename outFn = solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Response.newFilename(rtd);
            File file = super.getTempFile(outFn.toString());
            // Removes any file already at that path before the new data is written there.
            file.delete();
            RawTrafficDataFileTXTEncoder.writeData(file, rtd);
            atlyst.downloadedFiles.add(file);
            index++;
        }
        progress.test(1.);

        return true;
    }

    
    
    @Override
    public PsSingleProject createProject(ProjectMacroInputs inputs, Map<String, Object> context, DoublePredicate progress) throws Exception {
        AtlystInputs atlyst = (AtlystInputs) inputs;
        
        // One timestamp in epoch milliseconds serves as both the name suffix and the creation
        // time, so the name and the created_ts field match.
        long now = System.currentTimeMillis();
        PsSingleProject project = gcfm.createProject(0L, //projectID
            "Atlyst Import Project " + now, //name
            now, //created_ts
            null, //description
            null, //contact_name
            0., //latitude
            0., //longitude
            0., //elevation
            0L, //createdByUserID
            null, //orgID
            null, //organization
            null, //customerID
            null, //dashboardURL
            false //lockToEditor 
        );
        
        return project;
    }

    
    @Override
    protected void afterCreate(ProjectMacroInputs inputs, PsSingleProject project, Map<String, Object> commonContext) throws Exception {
        AtlystInputs atlyst = (AtlystInputs) inputs;
        
        FileImportHelper importHelper = gcfm.createFileImportHelper();

        for (File gcf : atlyst.downloadedFiles){
            importHelper.importGCData(gcf);
        }
        // Reloads the file list once, after all the files have been imported.
        gcfm.reloadFiles(true, false);
    }

    
    
}
