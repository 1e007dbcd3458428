/*
 * Popup that turns positional parameters into track-matching inputs for its controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AITrackMatchingController;
import solvedex.filemanager.AbstractPopupScreen;
import solvedex.tupiai.trackmatching.TrackMatchingInputs;

public class AITrackMatchingPopup extends AbstractPopupScreen<AITrackMatchingController> {

  @Override
  protected String getTitle() {
    return "AI Track Matching";
  }

  /**
   * params must hold, in order, a project id whose string form parses as a long, then station id,
   * camera id and input path as Strings; a missing or mistyped entry throws. Frame rate and screen
   * size are fixed at 10 fps and 640 by 480.
   */
  @Override
  public void init(Object... params) {
    TrackMatchingInputs result = new TrackMatchingInputs();
    result.crm.projectID = Long.parseLong(params[0].toString());
    result.crm.stationID = (String) params[1];
    result.crm.cameraID = (String) params[2];
    
    result.paths.input = (String) params[3];
    
    result.framesPerSecond = 10;
    result.setScreenDimensions(640, 480);
    controller.init(result);
  }

  @Override
  protected Object getModalResult() {
    return controller.getModalResult();
  }

}
