/*
 * Project macro that launches the WIM calibration agent. getUserInputs shows the agent's modal
 * popup with a list of project files and returns null in every path, reporting any failure as a
 * message; executeNoUI runs a WIMCalibrationAgent on the inputs' run file without UI.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.filemanager.GCFileManagerDimensionalAnalysisController;
import solvedex.filemanager.analysisofdimensions.RawFileRecord;
import solvedex.filemanager.newproject.ProjectMacro;

import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

public class Main extends ProjectMacro<WIMCalAgentMacroInputs> {

    @Override
    public WIMCalAgentMacroInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        WIMCalAgentMacroInputs inputs = new WIMCalAgentMacroInputs();
        try {
            // The FXML is loaded only on the first call; later calls reuse the popup's root and
            // controller.
            if ( wimcalInputPopup.getController() == null ) {
                FXMLLoader loader = gcfm.resources.newFXMLLoader("/solvedex/filemanager/newproject/wimcalagent/WIMCalAgent.fxml");
                wimcalInputPopup.root = (Parent) loader.load();
                wimcalInputPopup.setController(loader.getController());
            }
            // Files come from the current project, with 100 passed as the second argument.
            List<RawFileRecord> files = GCFileManagerDimensionalAnalysisController.selectFilesForChoiceBox( gcfm.getCurrentProject(), 100);
            wimcalInputPopup.getController().initFiles(files);


            wimcalInputPopup.showModal(gcfm.getLogo() );
            return null;
        } catch ( Throwable th) {
            String[] lines = gcfm.popup.handler.apply(th);
            // The handler's lines are shifted down by one so the installation notice comes first:
            // two lines become three.
            String[] lines_1 = new String[1+lines.length];
            System.arraycopy(lines, 0, lines_1, 1, lines.length);
            lines_1[0] = "The WIM Calibration Agent is not properly installed";
            prompt.showMessage( lines_1 );
        }
        return null;
    }

    @Override
    public WIMCalAgentMacroInputs createUserInputs(Map<String, Object> defaultParams, Map<String, Object> commonContext)
            throws Exception {
        WIMCalAgentMacroInputs result = new WIMCalAgentMacroInputs();
        return result;
    }

    protected final WIMCalAgentPopup wimcalInputPopup = new WIMCalAgentPopup();

	@Override
	public boolean executeNoUI(WIMCalAgentMacroInputs inputs, Map<String, Object> commonContext,
			Predicate<Object> consumer, DoublePredicate progress) throws Exception {
		
		// A new agent is built per run, holding just the one run file; consumer is passed on to
		// compute, and the method always returns false.
		WIMCalibrationAgent agent = new WIMCalibrationAgent();
		agent.addFile(inputs.theRunFile, null);
		
		agent.getResult().compute(0.01, 60, inputs.asOptions(), consumer);
        return false;
	}

}
