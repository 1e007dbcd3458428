/*
 * Routes simulation callbacks to a UserInteraction. Progress always continues. A warning becomes a
 * confirm dialog whose answer decides whether loading goes on, and failed shows an alert.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.filemanager.UserInteraction;

public class SpotSimulationCallbackImpl implements SpotSimulation.SpotSimulationCallback {

  private final UserInteraction popup;
  
  public SpotSimulationCallbackImpl(UserInteraction userInteraction) {
    this.popup = userInteraction;
  }

  @Override
  public boolean loadingProgress(int completedNumberOfFrames) {
    return true;
  }

  @Override
  public boolean warning(String info) {
    return popup.confirm("Warning", info);
  }
  
  public void failed(String info) {
    popup.alert("Simulation cannot continue", info);
  }

}
