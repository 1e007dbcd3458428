/*
 * Runs one setup tab. CounterInfoPanel shows a counter's startup info read-only in labels, and
 * UserInfoPanel puts the editable values in text fields and a lane choice box. UserInfoPanel can
 * also read the edited values back into a new RR3StartupInfo. Both panels write to this tab's FXML
 * fields through their parent reference and share lblSerial. init must run before initForSetup,
 * because it fills the choice box from the parent's lane list, which UserInfoPanel.set uses to
 * select a lane.
 */
package solvedex.filemanager.surveys.rr3;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.List;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class RoadRunner3SetupTabController{

    @FXML private Label lblSerial;
	@FXML private Label lblRunning;
	@FXML private Label lblBattery;

	@FXML private Label lblStationID;
	@FXML private Label lblLaneInfo;
	@FXML private Label lblSurveyID;
	@FXML private Label lblUserID;
	@FXML private Label lblTime;
	@FXML private Label lblLaneCounts;	

	@FXML private javafx.scene.control.TextField txtStationID;
	@FXML private javafx.scene.control.ChoiceBox<RR3LaneInfo.RR3LaneInfoItem> cbLaneInfo;
	@FXML private javafx.scene.control.TextField txtSurveyID;
	@FXML private javafx.scene.control.TextField txtUserID;
	@FXML private javafx.scene.control.Button btnStore;

	private RoadRunner3SetupController parent;
	private final CounterInfoPanel counterInfo = new CounterInfoPanel(this);
	private final UserInfoPanel userInfo = new UserInfoPanel(this);
	
    private RoadRunner3DownloadTabController.DoConnect doConnect = null;
    
    private ComportInfo commport(){
    	return this.doConnect.commport;
    }

    /**
     * Fills the lane choice box from the parent's shared lane list.
     */
    protected void init(RoadRunner3SetupController parent, ComportInfo comport, BiConsumer<RoadRunner3SetupTabController, Object> msgCallback) throws Exception{
    	this.parent = parent;
    	this.cbLaneInfo.getItems().setAll(parent.lanes.lanes);
    }
    


    /**
     * A null startup leaves every field as it is; only the editable panel and the serial label are
     * filled.
     */
    public void initForSetup(RR3StartupInfo startup) throws Exception{

        if(startup != null){
        	userInfo.set(startup);
        }
    } 


	@FXML
	public void doStore(ActionEvent e){
		
	}
    @Override
    public String toString(){
        DelimitedFieldAppender result = new DelimitedFieldAppender(' ');
        if(counterInfo.hasSerial()){
        	result.append(counterInfo.getSerial());
        }
        result.append(this.commport().ID);
    	return result.toString();
    	
    }

    /**
     * Both panels fill the tab's controls from startup info or empty them.
     */
    interface InfoPanel{
    	public void set(RR3StartupInfo info);
    	public void clear();
    }
    static class CounterInfoPanel implements InfoPanel{
        final RoadRunner3SetupTabController parent;
        private CounterInfoPanel(RoadRunner3SetupTabController parent){
            this.parent = parent;
        }

    	/**
    	 * Only the first two lane counts are shown, so laneCounts needs at least two entries; for
    	 * example [12, 30] shows "12, 30". Store is disabled while the counter is running.
    	 */
    	public void set(RR3StartupInfo info){
            this.parent.lblSerial.setText(info.serial);
            this.parent.lblStationID.setText(info.siteID);
        	this.parent.lblLaneInfo.setText(info.info1);
        	this.parent.lblSurveyID.setText(info.info2);
        	this.parent.lblUserID.setText(info.user);
           	this.parent.lblLaneCounts.setText(info.laneCounts[0] + ", " + info.laneCounts[1]);
           	this.parent.lblRunning.setText(info.running ? "RUNNING" : "STOPPED");
           	this.parent.lblTime.setText(RawFmtUtils.ISO8601_MSECS_format(info.time));
        	this.parent.lblBattery.setText(Integer.toString(info.battery));
        	this.parent.btnStore.setDisable(info.running);
            
    	}
    	/**
    	 * Null and empty text both count as no serial. The value comes from the label, so
    	 * whichever panel set it last wins.
    	 */
    	public boolean hasSerial(){
    		if(this.parent.lblSerial.getText() == null) return false;
    		return this.parent.lblSerial.getText().length() > 0;
    		
    	}

        public String getSerial(){
            return this.parent.lblSerial.getText();
        }
        public void setFiles(List<RR3FileInfo> files){

        }
    	/**
    	 * Empties every label and leaves Store disabled.
    	 */
    	public void clear(){
    		this.parent.lblSerial.setText(null);
    		this.parent.lblStationID.setText(null);
        	this.parent.lblLaneInfo.setText(null);
        	this.parent.lblSurveyID.setText(null);
        	this.parent.lblUserID.setText(null);
           	this.parent.lblRunning.setText(null);
        	this.parent.lblTime.setText(null);
           	this.parent.lblLaneCounts.setText(null);
        	this.parent.lblBattery.setText(null);
        	this.parent.btnStore.setDisable(true);
    	}
    }
    static class UserInfoPanel implements InfoPanel{
        final RoadRunner3SetupTabController parent;
        private UserInfoPanel(RoadRunner3SetupTabController parent){
            this.parent = parent;
        }
    	/**
    	 * The lane is chosen by looking up the info1 code in the parent's lane list.
    	 */
    	public void set(RR3StartupInfo info){
            this.parent.lblSerial.setText(info.serial);
    		this.parent.txtStationID.setText(info.siteID);
    		this.parent.cbLaneInfo.setValue(this.parent.parent.lanes.getItem(info.info1));
            this.parent.txtSurveyID.setText(info.info2);
            this.parent.txtUserID.setText(info.user);
    	}
    	public void clear(){
            this.parent.lblSerial.setText(null);
    		this.parent.txtStationID.clear();
    		this.parent.cbLaneInfo.setValue(null);
            this.parent.txtSurveyID.clear();
            this.parent.txtUserID.clear();
    		
    	}
        /**
         * Builds a new object holding only site, lane code, survey and user. With no lane
         * selected, info1 is null, and serial, battery and the other fields keep their defaults.
         */
        public RR3StartupInfo get(){
            RR3LaneInfo.RR3LaneInfoItem ln = this.parent.cbLaneInfo.getValue();
            RR3StartupInfo result = new RR3StartupInfo();
            result.siteID = this.parent.txtStationID.getText();
            result.info1  = ln != null ? ln.ID : null;
            result.info2  = this.parent.txtSurveyID.getText();
            result.user   = this.parent.txtUserID.getText();
            
            return result;
        }
    }
}
