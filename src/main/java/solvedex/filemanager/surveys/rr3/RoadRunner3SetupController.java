/*
 * Controller for the setup window, built on the file manager's base controller. It owns the lane
 * list that each RoadRunner3SetupTabController loads into its choice box and uses to map a lane
 * code back to an item.
 */
package solvedex.filemanager.surveys.rr3;

import solvedex.filemanager.GCFileManagerAbstractController;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;

public class RoadRunner3SetupController extends GCFileManagerAbstractController{
	@FXML private TabPane tabPane;
	
	@FXML private Label lblVersion;
	@FXML private Label lbMessage;
	
    /**
     * Created once per controller and read by every setup tab.
     */
    protected final RR3LaneInfo lanes = new RR3LaneInfo();
    
    public Object counterInfo;
	
    public void initForSetup(RR3StartupInfo startup, Consumer<Exception> closerCB, BiConsumer<Object, Object> errorCallback) throws Exception{
    	
    }
    public void disconnectAll(){

    }

}
