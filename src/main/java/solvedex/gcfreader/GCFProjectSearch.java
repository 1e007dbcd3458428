/*
 * Wraps a project store backed by local files and adds listing helpers on top of it.
 * Single-project lookups go straight to the store. getAll runs getProjects with the All standard
 * filter, and getAllOrganizations and size both call getAll, so each of these calls loads the
 * project list from the store again.
 */
package solvedex.gcfreader;

import solvedex.domod.SolveDexOrganization;
import solvedex.domod.SolveDexOrganizationList;
import solvedex.domod.SolveDexProject;
import solvedex.project.PsSingleProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/** Searches for projects in the local project store. **/
public class GCFProjectSearch {

  private final ProjectStore localStore;
  
  public GCFProjectSearch(GCFReaderApplication app){
    localStore = new ProjectStore_LocalFiles(app);
  }
  
  public PsSingleProject getProject(long projectID) throws Exception{
    return localStore.getProject(projectID);
  }
  
  public boolean hasProject() {
    return this.localStore.hasProject();
  }

  public boolean hasProject(long ID) {
    return this.localStore.hasProject(ID);
  }

  public List<PsSingleProject> getAll() throws Exception{
    return getProjects(ProjectSelectionStandardFilterEnum.All.getFilter(null),null);
  }
  
  public SolveDexOrganizationList getAllOrganizations() throws Exception{
    SolveDexOrganizationList result=new SolveDexOrganizationList();
    HashMap<String,SolveDexOrganization> orgsHash=new HashMap<String,SolveDexOrganization>();
    for(PsSingleProject p : getAll()){
      SolveDexProject.ProjectOrgInfo pci = p.info().client;
      
      if(pci.getName()==null)
        continue;
      
      // Organizations are keyed by lower-cased client name, so "Metro" and "METRO" merge into one
      // entry. The spelling seen first becomes the organization's name. Projects whose client name
      // is null are skipped.
      SolveDexOrganization org = orgsHash.get(pci.getName().toLowerCase());
      if(org==null){
        org = new SolveDexOrganization();
        org.setName(pci.getName());
        orgsHash.put(pci.getName().toLowerCase(), org);
      }
      
      // An ID of 0 and a null HQ email count as unset. Each is filled from the first project that
      // supplies a value, so later projects only fill gaps and never overwrite.
      if(org.getOrgID()==0)
        org.setOrgID(pci.getOrgID());
      
      if(org.getHQ().getEmail()==null)
        org.getHQ().setEmail(pci.email);
    }
    result.addAll(orgsHash.values());
    result.sortByName();
    return result;
  }
  
  public List<PsSingleProject> getProjects(
      Predicate<PsSingleProject> fn,
      BiConsumer<Long, Exception> onProjectLoadError) throws Exception {

    ArrayList<PsSingleProject> validProjects=new ArrayList<PsSingleProject>();
    
    // Copies the store's results into a new ArrayList, so callers get a list that this method
    // created.
    for(PsSingleProject proj : localStore.getProjects(fn, onProjectLoadError))
      validProjects.add(proj);
    
    return validProjects;
    
    }

  public int size() {
    try{
      // Returns -1 when loading fails, which keeps a failure apart from an empty store, whose size
      // is 0.
      return getAll().size();
    }catch(Exception e){
      return -1;
    }
  }
  
}
