/*
 * Serves as the OK action that turns a traffic data file into 3D output. It builds a
 * SpotSimulation from the file and the station scene, and reports each known failure through the
 * file manager's popup before stopping. Otherwise it writes the XML to the output file and shows
 * that file in the explorer.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.filemanager.GCFileManager;
import solvedex.scenes.ComponentScene;

import java.io.File;

public class Create3DFromFile implements Create3DPane.Create3DPaneOnOk {

  private final File inputFile;
  private final File outputFile;
  private ComponentScene scene;


  public Create3DFromFile(File inFile, File outputFile, ComponentScene scene) {
    this.inputFile = inFile;
    this.outputFile = outputFile;
    this.scene = scene;
  }

  @Override
  public void exec(GCFileManager gcFileManager) throws Exception {
    SpotSimulationCallbackImpl callback = new SpotSimulationCallbackImpl(gcFileManager.popup);
    SpotSimulation sim = null;
    sim = SpotSimulation.buildSimulation(inputFile, scene, callback);
    // A user cancel returns without an alert; reachedlimit and ok are not checked, so both fall
    // through to writing the output.
    if (sim.loadResult == SpotSimulation.LoadTrafficResult.usercancel) return;
    if (sim.loadResult == SpotSimulation.LoadTrafficResult.noscene) {
      callback.failed("No scene defined for this station");
      return;
    }
    if (sim.loadResult == SpotSimulation.LoadTrafficResult.novehicles) {
      callback.failed("No vehicles found in this file");
      return;
    }
    if (sim.loadResult == SpotSimulation.LoadTrafficResult.nospeed) {
      callback.failed("Vehicles in this file do not have recorded speeds");
      return;
    }

    MicroSimFormatter.output(sim, outputFile);
    gcFileManager.showFileInExplorer(outputFile);
  }

}
