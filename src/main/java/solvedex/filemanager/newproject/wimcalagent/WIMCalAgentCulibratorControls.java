/*
 * Adds a calibration step for files decoded from Culway CRD sources. After each load, gcfWasLoaded
 * checks the header's decoder, finds the named CRD file in a list of directories and loads its
 * lines into a shared objective function. The calibrator button is shown only on success. execute
 * builds a CulwayFileCalibrator around that objective function and opens a parameter popup,
 * passing this object as the scoring function and a start/stop consumer that runs the optimizer on
 * its own thread. Each score loads the CRD with the trial properties and rates the result with
 * ComputeWIMScore.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.caldelin.wim.culway.filecalibration.CulwayFileCalibrator;
import com.caldelin.wim.culway.filecalibration.CulwayFileCalibratorObjectiveFunction;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

public class WIMCalAgentCulibratorControls implements ToDoubleFunction<Properties>{

	
	
	/**
	 * Optimizer mode passed to the {@link CulwayFileCalibrator}.
	 */
	public boolean descent_or_secant;
	
	protected final WIMCalAgentController parent;
	private final CulwayCalibrationParametersPopup culwayCalFactorsPopup;

	private final CurrentFileData currentCRD;
	private final List<File> checkDirs = new ArrayList<>();
	private final Consumer<Boolean> controlOptimizer;
	private final ToDoubleFunction<RawTrafficDataPlusFilename> computeScore;
	
	
	
	
	/**
	 * The popup, start/stop consumer, scorer and file state are wired once here; descent_or_secant
	 * starts true.
	 */
	WIMCalAgentCulibratorControls(WIMCalAgentController parent){
		this.parent = parent;
		this.culwayCalFactorsPopup = new CulwayCalibrationParametersPopup();
		this.controlOptimizer = new ControlCulibrator(this);
		this.computeScore = new ComputeWIMScore(this);
		this.currentCRD = new CurrentFileData(this.computeScore);
		
		this.descent_or_secant = true;
	}
	
	
	/**
	 * Called from the parent's initialize once its button has been injected; the button stays
	 * hidden until a CRD source is found.
	 */
	public void initialize(){
		this.parent.bnCulibrator.setVisible(false);
	}
	
	
	protected void closeCalFactorsPopups(){
		this.culwayCalFactorsPopup.close();
	}
	
	
	
	/**
	 * Returns the first directory, in search order, that holds the named file, or null when none
	 * does.
	 */
	private File locateCRDFile(String crdFStr){
		for(File CRD_DIR:checkDirs){
			File crdF = new File(CRD_DIR,crdFStr);
			if(crdF.exists()) return(crdF);
		}
		return(null);
	}
	
	
	/**
	 * Called by {@link WIMCalAgentController#loadGCFile(File)} after a file was loaded.
	 * 
	 * @param gcf
	 * @param header
	 */
	Exception gcfWasLoaded(File gcf,RawTrafficDataHeader header) throws Exception{
		// The search list is rebuilt on every load: user downloads first, then the project temp
		// directory, then two fixed download folders.
		checkDirs.clear();
		checkDirs.add(this.parent.getGCFileManager().fs.getUserDownloads());
		checkDirs.add( this.parent.getCurrentProjectKeyFiles().getTempDir() );
		
		
		checkDirs.add( new File("E:\\Documents\\Downloads") );
		checkDirs.add(new File("C:\\Users\\"+GCFReaderConfiguration.getOSUserName()+"\\Downloads"));
		
		
		String decoderID = RawTrafficDataHeaderFunctionEnum.ProducerDecoderID.apply(header);
		// Only the culway_crd decoder ID qualifies; a null ID counts as not CRD.
		boolean isCRD = decoderID!=null && decoderID.equals("culway_crd");
		// State from the previous file is cleared first, so a non-CRD load leaves no stale CRD
		// lines or error.
		this.currentCRD.clear();
		if(isCRD){
			currentCRD.gcHeader = header;
			currentCRD.gcf = gcf;
			if(currentCRD.crdFStr()!=null){
				File f = locateCRDFile(currentCRD.crdFStr());
				currentCRD.loadLines(f);
				// loadLines leaves the lines null when no file was found; the message names only
				// the first search directory.
				if(currentCRD.crdLines()==null){
					currentCRD.error = new Exception( "No CRD file "+currentCRD.crdFStr()+" found at "+checkDirs.get(0).getAbsolutePath() );
				}
			}else{
				currentCRD.error = new Exception("No source defined in FV record");
			}
			if(currentCRD.error==null){
				this.parent.bnCulibrator.setVisible(true);
			}else{
				this.parent.bnCulibrator.setVisible(false);
			}
		}else{
			// For a non-CRD file, any open parameter popup is closed and the button hidden; the
			// returned error is then null.
			this.closeCalFactorsPopups();
			this.parent.bnCulibrator.setVisible(false);
		}
		return(currentCRD.error);
	}

	
	/**
	 * Called when the onClickCulibrator button is pressed.
	 */
	public void execute(){
		// Needs a selected file; nothing happens otherwise.
		if(parent.cbFilename.getValue()==null) return;

    	// The popup controller is loaded from FXML only on first use and reused afterwards; a load
    	// failure is reported through the parent and aborts the call.
    	if(culwayCalFactorsPopup.getController()==null){
    		try{
    			FXMLLoader loader = parent.getGCFileManager().resources.newFXMLLoader("/solvedex/filemanager/newproject/wimcalagent/CulwayCalibrationParameters.fxml");
    			culwayCalFactorsPopup.root = (Parent) loader.load();
    			culwayCalFactorsPopup.setController( (CulwayCalibrationParametersController) loader.getController() );
    		}catch(Exception ee){
    			parent.handleError(ee, "FXMLLoader");
    			return;
    		}
    	}
    	
    	// Initialize the calibrator.
    	// Pass the popup's callbacks so its controls can be updated while the optimizer runs on its own thread.
    	this.culibrator = new CulwayFileCalibrator(
    			this.descent_or_secant,
    			this.currentCRD.objFunction,
    			((CulwayCalibrationParametersController)culwayCalFactorsPopup.getController()).onOptimizerGuess,
    			((CulwayCalibrationParametersController)culwayCalFactorsPopup.getController()).onOptimizerCompleted
    	);
    	
    	
    	
    	// A fresh, empty Properties is handed to the popup on each execute.
    	Properties props = new Properties();
    	culwayCalFactorsPopup.show(
    			parent.getGCFileManager().getLogo(),
    			props, 
    			this, 
    			this.controlOptimizer
    	);
	}
	
	
	
	/**
	 * Holds the currently loaded GCF and the lines of its source CRD file.
	 */
	static class CurrentFileData {
		/**
		 * The objective function receives the scorer once and holds the CRD file and lines that
		 * loadLines and clear set.
		 */
		CurrentFileData(ToDoubleFunction<RawTrafficDataPlusFilename> computeScore){
			this.objFunction = new CulwayFileCalibratorObjectiveFunction(computeScore);
		}
		List<String> crdLines(){
			return( objFunction.crdLines );
		}
		
		public File gcf;
		RawTrafficDataHeader gcHeader;
		Exception error = null;
		/**
		 * Requires gcHeader to be set; it is only called after gcfWasLoaded assigns it.
		 */
		String crdFStr(){
			return( gcHeader.F.FV.getFirstSourceFilename() );
		}
		
		/**
		 * Lines are reset to null first, so a null file (no match in the search) leaves them null
		 * for the caller's check.
		 */
		private void loadLines(File f) throws IOException{
			this.objFunction.crdF = f;
			this.objFunction.crdLines = null;
			if(this.objFunction.crdF!=null){
				this.objFunction.crdLines = CopyUtils.loadStrings(this.objFunction.crdF);
			}
		}
		public void clear(){
			this.error = null;
			this.gcf = null;
			this.gcHeader = null;
			this.objFunction.crdF = null;
			this.objFunction.crdLines = null;
		}
		final CulwayFileCalibratorObjectiveFunction objFunction;
	}
	
	
	
	// The optimizer
	private CulwayFileCalibrator culibrator;

	@Override
	public double applyAsDouble(Properties props) {
		this.parent.debug("Load Culway");
		
		
		Predicate<Object> callback = null;
		double score = 0;
		try{
			RawTrafficDataPlusFilename rawData = this.currentCRD.objFunction.loadCRD(props,callback);		
			score = this.computeScore.applyAsDouble(rawData);
			return(score);
		}catch(Exception ee){
			if(ee instanceof RuntimeException){
				throw ((RuntimeException)ee);
			}
			throw new RuntimeException(ee);
		}
	}

	
	
	/**
	 * Start/stop switch for the popup: true runs the current calibrator on a new thread named
	 * Culibrator, and false asks it to stop. execute must have run first so the calibrator exists;
	 * each start replaces the stored thread reference.
	 */
	static class ControlCulibrator	implements Consumer<Boolean>{
		final WIMCalAgentCulibratorControls owner;
		Thread t = null;
		ControlCulibrator(WIMCalAgentCulibratorControls owner){
			this.owner = owner;
		}
		@Override
		public void accept(Boolean start) {
			if(start){
				t = new Thread(owner.culibrator,"Culibrator");
				t.start();
			}else{
				owner.culibrator.requestStop();
			}
		}
	}
}
