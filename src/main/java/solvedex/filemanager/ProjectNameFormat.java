/*
 * Formats a project as its name followed by optional client and job ID in brackets: "North [City -
 * J7]", "North [City]", "North [J7]" or just "North". A null project gives "".
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexProject;
import solvedex.gcfreader.Nullifier;
import solvedex.project.PsSingleProject;

import java.util.function.Function;

public class ProjectNameFormat implements Function<PsSingleProject,String>{
    @Override
    public String apply(PsSingleProject project) {
        if(project == null){ return ""; }
        SolveDexProject cp = project.info();
        StringBuilder result = new StringBuilder();
        result.append(cp.getName());        
        String clientname = Nullifier.nullify(cp.client.getName());
        String jobid = Nullifier.nullify(cp.supplier.projectID);
        
        // Brackets appear only when at least one part is non-null after Nullifier.nullify.
        if(clientname != null || jobid != null){
            result.append(" [");
            if(clientname != null){
                result.append(clientname);
                if(jobid != null){ result.append(" - "); }
            }
            if(jobid != null){ result.append(jobid); }
            result.append(']');
        }        
        return result.toString();
    }    
}
