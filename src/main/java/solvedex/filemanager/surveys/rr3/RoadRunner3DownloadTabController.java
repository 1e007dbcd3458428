/*
 * Runs one download tab for a RoadRunner3 counter on one serial port. It connects on an
 * "RR3Connect" thread, runs check-in on a "CheckInRR3" thread, and shows battery, the file list,
 * status messages and two sparkline images. Each device call on RoadRunner3WIMShot gets a
 * Callbacker predicate. The device code passes it Properties for startup info, lists of Properties
 * for files, a File for a downloaded bin, a Supplier, or any other value as a message, and
 * Callbacker posts the matching UI update through GCFileManager.runLater. init must run before
 * disconnect, toString or resetTabName, because it sets the port and creates the tab those read.
 */
package solvedex.filemanager.surveys.rr3;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.sparklines.SparklinesDrawImage;
import solvedex.filemanager.sparklines.WKSparklines;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;

public class RoadRunner3DownloadTabController {

	@FXML
	private Label lblRunning;
    @FXML
    private Label lblCallback;
	@FXML
	private Label lblBattery;

    @FXML
    private TableView<RR3FileInfo> tbFiles;
    @FXML
    private TableColumn<RR3FileInfo, Integer> colFileID;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileStationID;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileInfo1;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileInfo2;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileUserID;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileTimeFrom;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileTimeTo;
    @FXML
    private TableColumn<RR3FileInfo, Long> colFileSize;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileRetrieved;
    @FXML
    private TableColumn<RR3FileInfo, String> colFileIsLocal;
    @FXML
    private TableColumn<RR3FileInfo, String> colFilename;
	@FXML
	private Button btnStop;

	@FXML
	private Button btnDownloadFiles;
	
	@FXML
	private Button btnDoAll;

	@FXML
	private ImageView imgCounts;
	@FXML
	private ImageView imgDet;


    /**
     * Device handle. init creates it on the first call and on later calls disconnects the existing
     * one, so one instance serves the tab for its lifetime.
     */
    private RoadRunner3WIMShot rr3;
    private RoadRunner3DownloadController parent;
    
    /**
     * Created fresh by each init call, with the port ID as its id and as its title.
     */
    public Tab tab;
    
    /**
     * The port lives on the DoConnect runnable, so the connect thread and the UI read the same
     * value; it is null until init runs.
     */
    private ComportInfo commport(){
    	return this.doConnect.commport;
    }
    
	@FXML
	private void initialize() throws Exception {
		// PropertyValueFactory capitalises the first letter and looks up a getter, so "iD" reads
		// getID() and "retrievedStr" reads getRetrievedStr().
		colFileID.setCellValueFactory(new PropertyValueFactory("iD"));
		colFileStationID.setCellValueFactory(new PropertyValueFactory("stationID"));
		colFileInfo1.setCellValueFactory(new PropertyValueFactory("info1"));
		colFileInfo2.setCellValueFactory(new PropertyValueFactory("info2"));
		colFileUserID.setCellValueFactory(new PropertyValueFactory("userID"));
		colFileTimeFrom.setCellValueFactory(new PropertyValueFactory("timeFrom"));
		colFileTimeTo.setCellValueFactory(new PropertyValueFactory("timeTo"));
	    colFileSize.setCellValueFactory(new PropertyValueFactory("size"));
	    colFileRetrieved.setCellValueFactory(new PropertyValueFactory("retrievedStr"));
	    colFileIsLocal.setCellValueFactory(new PropertyValueFactory("isLocalStr"));
	    colFilename.setCellValueFactory(new PropertyValueFactory("filename"));

	}
	
	/**
	 * The tab name is reset even when no device was ever created, which needs the tab from init.
	 */
	public void disconnect(){
		Predicate<Object> callback = newCallback();
		if(this.rr3 != null){
			this.rr3.disconnect(callback);
		}
		this.resetTabName();
	}
	
    /**
     * The port must be stored before resetTabName, because the tab title comes from toString,
     * which reads it.
     */
    protected void init(RoadRunner3DownloadController downloadController, ComportInfo comport, BiConsumer<RoadRunner3DownloadTabController, Object> msgCallback) throws Exception{
    	this.msgCallback = msgCallback;
    	if(rr3 == null){
    		this.rr3 = new RoadRunner3WIMShot();
    	}else{
    		rr3.disconnect(newCallback());
    	}
    	parent = downloadController;
    	this.doConnect.commport = comport;
    	
        tab = new Tab();
        tab.setId(comport.ID);
        this.resetTabName();
    }
    /**
     * Called only on the FX thread, from Callbacker's Properties branch.
     */
    private void setCounterInfo(RR3StartupInfo info){
    	this.lblBattery.setText(Integer.toString(info.battery));
    }
    /**
     * setAll replaces every row, so passing an empty list clears the table.
     */
    private void displayListOfFiles(List<RR3FileInfo> files){
    	this.tbFiles.getItems().setAll(files);
    }
    public void initForDownload() throws Exception{
   		this.btnDoAll.setVisible(true);
		this.btnDownloadFiles.setVisible(false);
    }
    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        result.append(this.commport().ID);
    	return result.toString();
    	
    }
    
    protected void resetTabName(){
        this.tab.setText(this.toString());
    }

    
    /**
     * Posted to the FX thread after a successful connect to refresh the tab title; the Callbacker
     * it builds at construction is the one DoConnect passes to connect.
     */
    static class SetUI implements Runnable {
        RoadRunner3DownloadTabController parent;
        Predicate<Object> callback;
        private SetUI(RoadRunner3DownloadTabController parent){
        	this.parent = parent;
        	callback = this.parent.newCallback();
        }
		@Override
        public void run() {
			this.parent.resetTabName();
			
        }
    }
	
	/**
	 * Body of the "RR3Connect" thread. A connect exception is shown on the FX thread, a false
	 * result ends quietly, and only true posts SetUI; the finally clears isRunning on every one of
	 * these paths.
	 */
	static class DoConnect implements Runnable {
		DoConnect(RoadRunner3DownloadTabController parent){
			this.setUI = new SetUI(parent);
		}
		ComportInfo commport;
		/**
		 * Read by the doConnect click handler to avoid starting a second connect thread while one
		 * is active.
		 */
		boolean isRunning = false;
		final SetUI setUI;

        public void run(){
			isRunning = true;
			try {
				Boolean b;
				try {
					b = this.setUI.parent.rr3.connect(this.commport.ID, this.setUI.callback); 
				} catch (Exception e) {
					GCFileManager.runLater.accept(()->{
						this.setUI.parent.doCallback(e);
					});
					return;
				}
				if(!b){
					return;
				}
			    GCFileManager.runLater.accept(this.setUI);
			}finally{
				isRunning = false;
			}
        	
        }
    }
	/**
	 * Built during construction with this controller, so its SetUI and callback are bound to this
	 * tab.
	 */
	private DoConnect doConnect = new DoConnect(this);
	Thread doConnectThread;

    private BiConsumer<RoadRunner3DownloadTabController, Object> msgCallback;
	
	@FXML
	public void doStop(ActionEvent e){
		Predicate<Object> callback = newCallback();
    	try {
			String result = this.rr3.stop(callback);
			this.doCallback(result.trim());
		} catch (Exception ee) {
			this.doCallback(ee);
		}
	}

	@FXML
	public void doConnect(ActionEvent e){
		if(this.doConnect.isRunning){
			if(this.doConnectThread.isInterrupted()){
				this.doCallback("Something went wrong. You can wait or close the application");
				return;
			}
			return;
		}

		this.doCallback(null);
		this.doConnectThread = new Thread(this.doConnect, "RR3Connect");
		this.doConnectThread.start();
		
	}
	@FXML
	public void doCancelConnect(ActionEvent e){
		if( this.doConnectThread != null && ! this.doConnectThread.isInterrupted()){
			this.doConnectThread.interrupt();
		}
		this.disconnect();
	}
	


    @FXML
    private void doDownloadFiles(ActionEvent event) {
        try {
			boolean allOrRecent = true;
			Predicate<Object> callback = newCallback();
			this.rr3.getFiles(this.parent.getCurrentDownloadFolder(), allOrRecent, callback);
			SetUI setUI = new SetUI(this);
			setUI.run();
		} catch (Exception e) {
			this.doCallback(e);
		}
    }

    /**
     * Runs on the FX thread, called by displayBinFileChart. It clears both images, converts the
     * bin to GCF, builds detector QC reports from the result and draws two sparklines at height
     * 150 and width at most 1200. A thrown exception leaves the images cleared and goes to the
     * caller.
     */
    private void convertToGCFAndDisplaySparklines(File binF, File outputDir, Predicate<Object> callback) throws Exception{
    	imgCounts.setImage(null);
    	imgDet.setImage(null);
    	this.doCallback("Converting " + binF.getName());
    	File rtdF = rr3.convertToGCF(binF, outputDir, callback);
    	this.doCallback("Building reports from " + rtdF.getName());
    	GCFReaderApplicationReports.KLUDGE_DetectorQCReports reports = this.parent.getCurrentProject().getReports().getDetectorQCReports(rtdF);
    	this.doCallback("Building sparklines " + binF.getName());
    	SparklinesDrawImage imgMaker = new SparklinesDrawImage();
    	SparklinesDrawImage.SparklinesDimensionOptions options = new SparklinesDrawImage.SparklinesDimensionOptions();
    	options.CANVAS_HEIGHT = 150;
    	options.MAX_CANVAS_WIDTH = 1200;
    	
		// Timing starts after conversion and reports, so only the drawing and display are
		// measured.
		long PERF_ID = this.parent.getGCFileManager().performanceMonitor.startAction(this, "convertToGCFAndDisplaySparklines");
		SparklinesDrawImage.SparklinesDrawImageResult channel_count_timeResult = imgMaker.draw(WKSparklines.channel_count_time, reports.channel_count_time, options);
    	channel_count_timeResult.snap(true);
    	SparklinesDrawImage.SparklinesDrawImageResult detectorlockout_timingResult = imgMaker.draw(WKSparklines.detectorlockout_timing, reports.detectorlockout_timing, options);
    	detectorlockout_timingResult.snap(true);
    	// Fit width is set to the drawn image's own width, so each image shows at its drawn size.
    	imgCounts.setFitWidth(channel_count_timeResult.writableImage.getWidth());
    	imgCounts.setImage(channel_count_timeResult.writableImage);
    	imgDet.setFitWidth(detectorlockout_timingResult.writableImage.getWidth());
    	imgDet.setImage(detectorlockout_timingResult.writableImage);

    	// Clears the progress message once both images are shown.
    	this.doCallback(null);
    	this.parent.getGCFileManager().performanceMonitor.endAction(PERF_ID);
    }
    /**
     * Deletes through the device with a fresh callback, then refreshes the tab title in place.
     */
    private void doDeleteFiles(ActionEvent event) {
        rr3.deleteFiles(newCallback());
        
        SetUI setUI = new SetUI(this);
        setUI.run();
    }
	/**
	 * Per-operation state: binFileRecent records the last file of the latest list, so only that
	 * file's download triggers the chart.
	 */
	static class Callbacker implements Predicate<Object>{
		final RoadRunner3DownloadTabController parent;
	    private File binFileRecent;
	    private boolean keepGoing = true;
		Callbacker(RoadRunner3DownloadTabController parent){
			this.parent = parent;
		}

		@Override
		public boolean test(Object value) { // return true to keep running
			if(value == null){
				return this.keepGoing;
			}
			if(value instanceof Properties){
				Properties props = (Properties)value;
				// Decoding happens on the calling thread; only the label update is posted to the
				// FX thread.
				RR3StartupInfo info = RoadRunner3WIMShot.RR3InfoDecoder.toRR3StartupInfo(props);
		    	GCFileManager.runLater.accept(()->{
			    	this.parent.setCounterInfo(info);
		    	});
			}else if(value instanceof List){
				List<RR3FileInfo> files = new ArrayList<>();
				List items = (List)value;
				for(Object item : items){
					// Elements that are not Properties are skipped, so the shown list may be
					// shorter than the input.
					if(item instanceof Properties){

						RR3FileInfo fileInfo = RoadRunner3WIMShot.RR3InfoDecoder.toRR3FileInfo((Properties)item);
						// localFile is set only when a download folder is chosen.
						if(this.parent.parent.getCurrentDownloadFolder() != null){
							fileInfo.localFile = new File(this.parent.parent.getCurrentDownloadFolder(), fileInfo.getLocalFileName());
						}
						files.add(fileInfo);
					}
				}
				if(files.size() > 0){
					// The last element counts as most recent; with three files, index 2. Only its
					// name is compared later.
					RR3FileInfo mostRecentFile = files.get(files.size() - 1);
			    	this.binFileRecent = new File(this.parent.parent.getCurrentDownloadFolder(), mostRecentFile.getLocalFileName());
				}
		    	GCFileManager.runLater.accept(()->{
			    	this.parent.displayListOfFiles(files);
		    	});
			}else if(value instanceof File){
		    	this.displayBinFileChart((File)value);
			}else if(value instanceof Supplier<?>){
				return this.test(((Supplier)value).get());
			}else{
		    	GCFileManager.runLater.accept(()->{
		    		this.parent.doCallback(value);
		    	});
			}
			return this.keepGoing;
		}
    	/**
    	 * Does nothing until a file list has been seen. A File matches only if its name equals the
    	 * recent one and it exists. Conversion output goes to a "gcf" folder under the download
    	 * folder, and passing this routes conversion progress through the same callback.
    	 */
    	private void displayBinFileChart(File binFile){
			if(this.binFileRecent == null){
				return;
			}
			if(binFile.getName().equals(this.binFileRecent.getName()) && binFile.exists()){
		    	File outputDir = new File(this.parent.parent.getCurrentDownloadFolder(), "gcf");
		    	outputDir.mkdirs();
		    	GCFileManager.runLater.accept(()->{
		    		try {
		    			this.parent.convertToGCFAndDisplaySparklines(binFile, outputDir, this);
					} catch (Exception ee) {
						// Conversion failures go to the parent with the bin file instead of this
						// tab's label.
						this.parent.parent.handleError(ee, binFile);
					}
		    	});
			}
	    	
    	}


	}

    /**
     * Must run on the FX thread because it sets label text. A Throwable becomes "Error! " plus its
     * message plus " - " plus the cause's message. For example, message "timeout" with cause "port
     * busy" gives "Error! timeout - port busy". Null clears the label. The raw value, not the
     * text, is forwarded to msgCallback.
     */
    private void doCallback(Object value){
    	StringBuilder msg = new StringBuilder();
    	if(value instanceof Throwable){
    		msg.append("Error! ");
    		Throwable error = (Throwable)value;
    		error.printStackTrace();
    		if(error.getMessage() != null){
    			msg.append(error.getMessage());
    		}
    		Throwable cause = error.getCause();
    		if(cause != null && cause.getMessage() != null){
    			msg.append(" - "); msg.append(cause.getMessage());
    		}
    	}else if (value != null){
    		msg.append(value.toString());
    	}
    	this.lblCallback.setText(msg.toString());
		if(this.msgCallback != null){
			this.msgCallback.accept(this, value);
		}
    }
    
    /**
     * Each call returns a separate Callbacker, so binFileRecent is never shared between
     * operations.
     */
    public Predicate<Object> newCallback(){
    	return new Callbacker(this);
    }
    
    @FXML
    private void doConnectStopDownloadDisconnect(ActionEvent event) {
    	try{
    		this.doCallback(null); // clear message
        	this.imgCounts.setImage(null); // clear sparklines
        	this.imgDet.setImage(null); // clear sparklines
        	this.displayListOfFiles(new ArrayList<RR3FileInfo>());
        	this.doCI = new DoCheckin(this.doConnect.commport.ID, this);
        	if(this.doCI.downloadFolder == null){
        		throw new Exception("Download folder not set!");
        	}
	    	this.doCITh = new Thread(doCI,"CheckInRR3");
	    	this.doCITh.start();
    	}catch(Exception e){
			this.doCallback(e);
    	}
    }
    /**
     * Replaced on each click; the previous thread is not stopped.
     */
    DoCheckin doCI;
	Thread doCITh;
    /**
     * The port, folder, callback and device are copied when it is built, so a later folder change
     * does not affect a running check-in. Both the Supplier from checkin and any exception go to
     * the callback, which shows them on the FX thread.
     */
    static class DoCheckin implements Runnable {
    	final String commportID;
    	final File downloadFolder;
    	final Predicate<Object> callback;
    	final RoadRunner3WIMShot rr3;
    	DoCheckin(String commportID, RoadRunner3DownloadTabController parent){
    		this.commportID = commportID;
    		this.downloadFolder = parent.parent.getCurrentDownloadFolder();
    		this.callback = parent.newCallback();
    		this.rr3 = parent.rr3;
    	}
		@Override
		public void run() {
			try {
	        	Supplier<List<File>> files = this.rr3.checkin(this.commportID, this.downloadFolder, this.callback);
	        	callback.test(files);
	        	
			} catch (Exception e) {
	        	callback.test(e);
			}
			
		}
    	
    }

}
