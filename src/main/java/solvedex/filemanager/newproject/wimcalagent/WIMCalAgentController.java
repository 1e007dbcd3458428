/*
 * Drives the WIM calibration screen. A chosen file is loaded into a fresh WIMCalibrationAgent, and
 * its channels fill a choice box. The selected channel's axle-group and vehicle distributions are
 * then pushed into eleven chart panels. Charts are redrawn when a channel is picked, and when raw
 * data arrives through printCharts, which moves to the JavaFX thread if needed. The agent field is
 * the state every handler reads, so each load replaces it entirely. Group factors edited in the
 * chart spinners can be written as CSV to a factor store keyed by station ID, and a companion
 * controls object handles the CRD-based calibrator.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.domod.ChannelString;
import solvedex.domod.FactorFile;
import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.MassScaleFactor;
import solvedex.filemanager.analysisofdimensions.RawFileRecord;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class WIMCalAgentController extends GCFileManagerAbstractController{
	
	@FXML ChoiceBox<RawFileRecord> cbFilename;
	@FXML TextField txtMassFactor;
	
	@FXML WIMCalAgentInputChartController chartSASTController;
	@FXML WIMCalAgentInputChartController chartSADTController;
	@FXML WIMCalAgentInputChartController chartTASTController;
	@FXML WIMCalAgentInputChartController chartTADTController;
	@FXML WIMCalAgentInputChartController chartTRDTController;
	@FXML WIMCalAgentInputChartController chartQADTController;
	@FXML WIMCalAgentInputChartController chartSASTClass9Controller;
	
	@FXML WIMCalAgentInputChartController chartOutputCarsController;
	@FXML WIMCalAgentInputChartController chartOutputSemisController;
	@FXML WIMCalAgentInputChartController chartOutputSemisGroupsController;
	@FXML WIMCalAgentInputChartController chartOutputAvgCarWeightController;
	
	@FXML ChoiceBox<ChannelString> cbChannel;
	@FXML Label lbStationData;
	
	WIMCalibrationAgent agent; 

	/**
	 * The calibrator controls are built here, before FXML injection, so they must not touch
	 * injected nodes until initialize() runs. The mass scale factor is filled from the text field
	 * on each load.
	 */
	public WIMCalAgentController(){
		this.culibratorAgent = new WIMCalAgentCulibratorControls(this);
		this.massScaleFactor = new MassScaleFactor();
	}
	public void initFiles(List<RawFileRecord> files) throws Exception{
		cbFilename.getItems().setAll(files);
	}
	/**
	 * Injected nodes exist only from here on, so the calibrator's initialize, which hides its
	 * button, has to run now rather than in the constructor.
	 */
	@FXML private void initialize() throws Exception{
		culibratorAgent.initialize();
		DialogInputHelper.setNumeric(txtMassFactor, "0.0");
	}
	
	
	/**
	 * Returns null when no channel is chosen. Otherwise the agent must already exist: the channel
	 * list is only filled by loadGCFile, which creates the agent before populating it.
	 */
	WIMVehicleChannelData getSelectedWIMVehicleChannelData(){
		ChannelString channel = (ChannelString)cbChannel.getValue();
		if(channel==null){
			return(null);
		}
		return( this.agent.getResult().getDataForChannel(channel.getChannelID()) );
	}
	
	/**
	 * Does nothing without a selected channel. The six axle-group charts get one group type each,
	 * and the Class9 steer chart gets its own distribution. The output charts show car and semi
	 * GVM, and average car mass with its fitted line as text. They also overlay the three Class9
	 * groups, normalised so that groups with different counts can be compared.
	 */
	public void redrawAllCharts(){
		WIMVehicleChannelData wimChannel = getSelectedWIMVehicleChannelData();
		if(wimChannel==null) return;
		chartSASTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.SINGLE_STEER));
		chartSADTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.SINGLE_DUAL));
		chartTASTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.TANDEM_SINGLE_STEER));
		chartTADTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.TANDEM_DUAL));
		chartTRDTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.TRI_DUAL));
		chartQADTController.setGroupData(wimChannel.getGroupDist(AxleGroupRec.AGRecType.QUAD_DUAL));
		
		chartSASTClass9Controller.setGroupData(wimChannel.groupDists.SASTClass9());

		chartOutputCarsController.setVehicleData(wimChannel.cars);
		chartOutputSemisController.setVehicleData(wimChannel.semis);
		chartOutputAvgCarWeightController.setFrequencyData("Avg. Car Mass", wimChannel.carsTemperature.getDistribution(),false);
		// lineToString yields null when no line was fitted, and setText ignores null, so the text
		// box keeps its earlier content in that case.
		chartOutputAvgCarWeightController.setText( lineToString.apply(wimChannel.carsTemperature.computeLine()) );

		chartOutputSemisGroupsController.setNormalizedFrequencyData(
				new String[]{"Steer","Drive","Tri"}, 
				new UnivariateFrequencyDistribution[]{
					wimChannel.groupDists.Class9[0].original,
					wimChannel.groupDists.Class9[1].original,
					wimChannel.groupDists.Class9[2].original
				}
		);
	}
	
	/**
	 * Loads the raw data into a new agent and redraws the charts on the JavaFX application thread.
	 * 
	 * @param rawData
	 * @throws Exception
	 */
	protected WIMVehicleChannelData printCharts(RawTrafficDataPlusFilename rawData) throws Exception{
		// A new agent replaces any earlier one, so channel data from a previous file is no longer
		// reachable.
		this.agent = new WIMCalibrationAgent();
		this.agent.addFile(rawData);
		
		// Redraw directly when already on the JavaFX thread.
		boolean isJavaThread = getGCFileManager().isOnJavaFxAppThread.getAsBoolean();
		if(isJavaThread){
			redrawAllCharts();
		}else{
			GCFileManager.runLater.accept(() -> {
				redrawAllCharts();
			});
		}
		// Read on the calling thread from the current channel selection; it does not wait for a
		// deferred redraw, which draws from this same data.
		return( getSelectedWIMVehicleChannelData() );
	}
	
	
	private final Function<WIMVehicleDataBestValue.LinearTemperatureFactor, String> lineToString = new LineEquationToString();
	/**
	 * Formats a fitted temperature line as its gradient in kg per degC and its RMS error, both
	 * truncated to whole numbers, then the factor at 0, 20 and 40 degC to three decimals. For
	 * example, a gradient of -12.7 prints as -12 kg/degC.
	 */
	static class LineEquationToString implements Function<WIMVehicleDataBestValue.LinearTemperatureFactor, String> {

		@Override
		public String apply(WIMVehicleDataBestValue.LinearTemperatureFactor factor) {
			if(factor.line==null) return(null);
			DecimalFormat df3 = new DecimalFormat("0.000");
			StringBuilder result = new StringBuilder();

			result.append( (int)factor.line.gradient() ).append( " kg/degC." ).append('\n');
			result.append( "Error = " ).append( (int)factor.line.root_mean_square_error ).append( " kg." );
			
			// C takes 0, 20 and 40, giving three evaluation lines.
			for(int C=0; C<=40; C+=20){
				result.append('\n').append(C+" = ").append( df3.format(factor.applyAsDouble(C)) );
			}
			return( result.toString() );
		}
		
	}
	
	@FXML void onSelectChannel(ActionEvent event){
		redrawAllCharts();
	}
	
	
	/**
	 * Writes one CSV row per group per channel: channel ID, group type name, midpoint kg, and the
	 * current 50 and 100 factors. Does nothing before a file is loaded.
	 */
	@FXML public void onClickSaveFactors(ActionEvent e) throws Exception{
		if(agent==null) return;
		ArrayList<String> lines = new ArrayList<>();
		lines.add("ChannelID,GroupID,Mid,F1,F2");
		for(WIMVehicleChannelData wc:this.agent.getResult().getChannels()){
			for(GroupDistributions.OneGroupDist oG:wc.groupDists){
				lines.add( wc.channel.getChannelID()+","+oG.groupType.name() +","+oG.midPointKg()+","+oG.current50Value+","+oG.current100Value);
			}
		}
		// The file is looked up by the fixed key wimcalagent and the agent's station ID; when the
		// store returns none, the rows only go to debug output.
		FactorFile ff = super.getEngine().config.getSystemFactorStore().getFile("wimcalagent", this.agent.getStationID());
		if(ff!=null){
			ff.save(lines);
		}else{
			debug(lines);
		}
	}
	
	
	@FXML private void onClickLoadFile(ActionEvent e) throws Exception{
		if(cbFilename.getValue()==null){
			return;
		}
		// The selected record's file name is resolved against the project's bound directory.
		File gcf = new File(
				super.getCurrentProjectKeyFiles().getBoundDir(),
				cbFilename.getValue().fileName().toString()
		);
		loadGCFile(gcf);
	}

	
	
	void setError(String value){
		lbStationData.setText(value);
	}

	
	
	
	private void loadGCFile(File gcf) throws Exception{
		agent = new WIMCalibrationAgent();
		// The mass factor is read from the text field before the file is added, so the consumer it
		// returns applies to this load.
		massScaleFactor.setFrom(txtMassFactor);
		RawTrafficDataHeader header = agent.addFile(gcf,massScaleFactor.newConsumerIfActive());
		
		// The label shows the source filename above the station description.
		String lbText2 = RawTrafficDataHeaderFunctionEnum.StationSIDescriptionLabel.apply(agent.getLastFileHeader());
		String lbText1 = RawTrafficDataHeaderFunctionEnum.GetSrcFilename.apply(agent.getLastFileHeader());
		
		this.lbStationData.setText(lbText1+"\n"+lbText2);
		
		
		// Channels come from the last file header's station record; the first is selected so the
		// charts have a channel to show.
		List<ChannelString> channels = ChannelString.createList(agent.getLastFileHeader().S.getAllChannels());
		this.cbChannel.getItems().setAll(channels);
		if(channels.size()>0){
			this.cbChannel.setValue(channels.get(0));
		}
		
		// The calibrator controls decide whether this file came from a CRD decoder; any error they
		// report replaces the station text on the label.
		Exception culError = culibratorAgent.gcfWasLoaded(gcf, header);
		if(culError!=null){
			this.setError(culError.getMessage());
		}
	}
	
	
	
	
	
	@FXML Button bnCulibrator;
	final MassScaleFactor massScaleFactor;
	final WIMCalAgentCulibratorControls culibratorAgent;
	@FXML private void onClickCulibrator(ActionEvent e){
		this.culibratorAgent.execute();
	}
}
