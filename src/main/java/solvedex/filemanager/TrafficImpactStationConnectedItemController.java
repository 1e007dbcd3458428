/*
 * Backs one device tab: a web view that shows the device page, with a progress bar and label, and
 * the Tab it lives in.
 */
package solvedex.filemanager;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.web.WebView;

//---------------------------------------------------------------------------------------------------------------------------

public class TrafficImpactStationConnectedItemController extends GCFileManagerAbstractController
{
protected Tab tab;

@FXML WebView wvDetails;
@FXML ProgressBar pbProgressBar;
@FXML Label lbProgressText;
}
