/*
 * Macro for track matching. Inputs come from a plugin popup and are copied into a project-specific
 * subclass. Execution runs the track-matching script with a new downloader from the engine and
 * then opens the output directory.
 */
package solvedex.filemanager.newproject.trackmatching;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.scripts.trackmatching;
import solvedex.tupiai.trackmatching.TrackMatchingInputs;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<Main.ProjectTrackMatchingInputs> {

    @Override
    public ProjectTrackMatchingInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        // A null response means no selection was made, so no inputs are returned.
        Object response=gcfm.popupWindows.plugins.showAITrackMatching();
        
        if (response==null)
            return null;
        
        
        ProjectTrackMatchingInputs result=new ProjectTrackMatchingInputs();
        // The popup's result is a TrackMatchingInputs; its values are copied into the subclass
        // that also satisfies ProjectMacroInputs.
        result.copyFrom((TrackMatchingInputs)response);
        
        return result;
    }

    @Override
    public boolean executeNoUI(ProjectTrackMatchingInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        // The script must finish before the output directory is opened on the next line.
        trackmatching.execute(inputs, consumer, progress, this.getEngine().newDownloader());
        
        this.gcfm.fileOpener.accept(inputs.paths.getOutputDir());
        
        return true;
    }

    /**
     * Adds no members; it joins TrackMatchingInputs with the ProjectMacroInputs type so it can
     * serve as this macro's inputs.
     */
    public static class ProjectTrackMatchingInputs extends TrackMatchingInputs implements ProjectMacroInputs {

    }
}
