/*
 * Implements the Create3DPane OK action for a station identifier fixed at construction.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.filemanager.GCFileManager;

import java.io.File;

public class Create3DFromStation implements Create3DPane.Create3DPaneOnOk {

  private final String stationID;

  public Create3DFromStation(String stationID) {
    this.stationID = stationID;
  }

  @Override
  public void exec(GCFileManager fileManager) throws Exception {
    String[] files = null;
    String outputFile = null;
    File geometryFile = null;
    SpotSimulation.SpotSimulationCallback callback = null;
  }

}
