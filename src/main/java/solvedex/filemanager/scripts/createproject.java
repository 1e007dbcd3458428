/*
 * Creates a project from script parameters and makes it the current project. doExec gathers title,
 * description, location, radius and client details, and stamps the project with the current time.
 * It also packs the source directory, supply chain ID and script command into local settings
 * properties. createFromParams passes all of these to the engine under the context user's ID. It
 * then stores each plugin property in project scope under the new project's ID before returning
 * the project for doExec to set as current.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.project.PsSingleProject;

import java.util.Properties;

@Deprecated
public class createproject extends GCFMScriptedCommand {
   
    public createproject() {
        super.setDescription(true, false, null);
    }
    
    
    @Override
    public void setTypicalParams(TypicalParams result) {
        
        // doExec also reads supplychainid, scriptcommand and plugins, which are not declared here.
        result.add("title");
        result.add("description");
        result.add("latitude");
        result.add("longitude");
        result.add("radiuskm");
        result.add("client");
        result.add("clientprojectid");
        result.add("myprojectid");
        result.add("clientemail");
        result.add("srcdatadir");
    }
    
    
    
    @Override
    public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        
        String title = context.substituteString(params, "title");
        
        String description = context.substituteString(params, "description");
        
        // The creation date is the time the command runs, in epoch milliseconds.
        long date = System.currentTimeMillis();
        
        // A missing latitude, longitude or radius defaults to 0.0.
        double lat = params.getDouble("latitude", 0.0);
        double lng = params.getDouble("longitude", 0.0);
        double radiusKm = params.getDouble("radiuskm", 0.0);
        
        String clientName = context.substituteString(params, "client");
        long clientOrgID_FIXME = 0;
        String clientProjectID = context.substituteString(params, "clientprojectid");
        String myProjectID = context.substituteString(params, "myprojectid");
        String clientEmail = context.substituteString(params, "clientemail");
        
        // Expected as an object of objects, each inner value read as a string, for example {"p1":
        // {"k": "v"}} sets property k to "v" for plugin p1.
        JSONObjectFacade plugins = params.getObject("plugins");
       
        // The local settings are turned into Properties and passed to the engine together with the
        // other values.
        GCFileManagerCurrentProject.ProjectLocalSettings localSettings = new GCFileManagerCurrentProject.ProjectLocalSettings();
        
        localSettings.sourceDir = context.substituteString(params, "srcdatadir");
        
        localSettings.supplyChainID = context.substituteString(params, "supplychainid");

        localSettings.scriptCommand = context.substituteString(params, "scriptcommand");
        
        PsSingleProject project = createFromParams(
                context,
                title, 
                description, 
                date, 
                myProjectID,
                lat, 
                lng, 
                radiusKm, 
                clientOrgID_FIXME, 
                clientName, 
                clientProjectID, 
                clientEmail,
                localSettings.toProperties(),
                plugins);
                
        
        // The new project becomes current, so later commands in the same script act on it.
        context.setCurrentProject(project);
        
        return project;
        
    }
    
    private PsSingleProject createFromParams(
            GCFMScriptedCommandContext context,
            String title, 
            String description, 
            long date, 
            String myProjectID,
            double lat, 
            double lng, 
            double radiusKm, 
            long clientOrgID,
            String clientName,
            String clientProjectID,
            String clientEmail,
            Properties localProperties,
            JSONObjectFacade plugins
            ) throws Exception {

        PsSingleProject project = context.getEngine().createProject(
            -1L,
            context.getUser().getUserID(),
            title,
            description,
            date,
            myProjectID,
            lat,
            lng,
            radiusKm,
            clientOrgID,
            clientName,
            clientProjectID,
            clientEmail,
            localProperties
        );
        
        // Plugin properties are keyed by the project ID from the created project's info, so they
        // can only be set after createProject returns.
        long projectID = project.info().getGCProjectID();
        if (plugins != null) {
          for (String pluginID: plugins.keySet()) {
            JSONObjectFacade plugin = plugins.getObject(pluginID);
            for (String key: plugin.keySet()) {
              String value = plugin.getString(key);
              boolean scopeIsProjectOrGeneral = true;
              // Each key and value pair of each plugin is stored separately, always in project
              // scope, since the flag is always true.
              context.uiService.getPluginManager().setPluginProjectProperty(
                  scopeIsProjectOrGeneral, 
                  projectID, 
                  pluginID, 
                  key, 
                  value);
            }
          }
        }
        
        return project;
        
    }    
    
}
