/*
 * Binds one file's detector-to-vehicle conversion options to a JavaFX form and reads them back.
 * initialize fills the fixed choice lists and spinner ranges, then picks a metric or US customary
 * units converter from the engine config. setOptions stores the options object, the file name and
 * a timeframe lookup, and writes their values into the widgets. The action handlers read the
 * widgets back through loadOptions, either into the stored options object (add) or into a freshly
 * created one (preview), and pass the result to consumer fields set by the owning controller.
 * setOptions has to run before any handler that uses the file name, the options or the timeframe
 * lookup.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;

import solvedex.domod.ChannelDirString;
import solvedex.domod.ChannelLaneString;
import solvedex.filemanager.ClassificationSystemManager;
import solvedex.filemanager.DatePickerHelper;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.SpinnerHelper;
import solvedex.filemanager.WKTagIDs;
import solvedex.filemanager.scripts.convertdetectorfile;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class DetectorToVehicleConversionItemController extends GCFileManagerAbstractController {
	@FXML Label lbFilename;
	@FXML ChoiceBox<ChannelDirString> cbDirectionalityAB;
	@FXML Label lbDirectionalityBA;
	@FXML ChoiceBox<ChannelLaneString> cbLaneAB;
	@FXML ChoiceBox<ChannelLaneString> cbLaneBA;
	@FXML Spinner<Double> txtDetectorSpacing;
	@FXML Spinner<Double> txtMinAxleSpacing;
	@FXML Spinner<Double> txtMaxAxleSpacing;
	@FXML Spinner<Double> txtMax2AxleWheelbase;
	@FXML Spinner<Double> txtAdjust2AxleTruckToCar;
	@FXML Label lbDetectorSpacing;
	@FXML Label lbMinAxleSpacing;
	@FXML Label lbMax2AxleWheelbase;
	@FXML Label lbMaxAxleSpacing;
	@FXML Label lbAdjust2AxleTruckToCar;
	@FXML ChoiceBox<Integer> cbConvertErrorToCar;
	@FXML Spinner<Integer> txtSignalDelayAB;
	@FXML Spinner<Integer> txtSignalDelayBA;
	@FXML Spinner<Integer> txtLockoutAB;
	@FXML Spinner<Integer> txtLockoutBA;
	@FXML ChoiceBox<ClassificationSystemManager.ClassificationSystemWrapper> cbVehicleClassificationSystems;
	@FXML TextArea txtInfo;
	@FXML Label lbSerial;
	@FXML TextField txtStationID;
	@FXML DatePicker txtTimeFrameDate;
	@FXML TextField txtTimeFrameNumber;
	@FXML Spinner<Integer> txtFilterHour;
	@FXML Spinner<Integer> txtFilterHourDuration;
	@FXML ChoiceBox<TrimBoundaryFactory.TrimBoundaryFinishValueRange> cbTimeFrameUnits;
	@FXML Label txtUseFileTimeframes;
	@FXML MenuItem mnuCopy;
	@FXML MenuItem mnuPaste;
	@FXML MenuItem mnuTagAccept;
	@FXML MenuItem mnuTagRecount;
	
	/**
	 * Set from outside this class; the two tag menu handlers call it with the parent's current
	 * file name and the chosen tag.
	 */
	protected BiConsumer<String,WKTagIDs> onTagFile;
	/**
	 * Chosen once in initialize; converts the five axle geometry spinners between the displayed
	 * units and the metric values kept in the options.
	 */
	protected DetectorToVehicleConversionItemUnitsConverter units;
	
	/**
	 * Runs after FXML injection. Field initializers such as dates have already run, so the date
	 * picker highlight gets the live set.
	 */
	@FXML private void initialize() throws Exception {
		cbDirectionalityAB.getItems().setAll(
			new ChannelDirString(ChannelDirEnum.n),
			new ChannelDirString(ChannelDirEnum.ne),
			new ChannelDirString(ChannelDirEnum.e),
			new ChannelDirString(ChannelDirEnum.se),
			new ChannelDirString(ChannelDirEnum.s),
			new ChannelDirString(ChannelDirEnum.sw),
			new ChannelDirString(ChannelDirEnum.w),
			new ChannelDirString(ChannelDirEnum.nw)
		);
		cbLaneAB.getItems().setAll(
			new ChannelLaneString(ChannelLaneData.undefined),
			new ChannelLaneString(ChannelLaneData.fromCode(1)),
			new ChannelLaneString(ChannelLaneData.fromCode(2)),
			new ChannelLaneString(ChannelLaneData.fromCode(3))
		);
		cbLaneBA.getItems().setAll(
			new ChannelLaneString(ChannelLaneData.undefined),
			new ChannelLaneString(ChannelLaneData.fromCode(1)),
			new ChannelLaneString(ChannelLaneData.fromCode(2)),
			new ChannelLaneString(ChannelLaneData.fromCode(3))
		);
		// Building the units converter sets the value factories of the geometry spinners, so this
		// must happen before setOptions writes values into them.
		DatePickerHelper.setConverterToISO(txtTimeFrameDate);
		DatePickerHelper.setDateHighlight(txtTimeFrameDate, dates);

		// The start hour ranges from 0 to 23 and the duration from 0 to 24, both starting at 0
		// with a step of 1.
		txtFilterHour.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,23,0,1));
		txtFilterHourDuration.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,24,0,1));
		cbTimeFrameUnits.getItems().setAll(TrimBoundaryFactory.TrimBoundaryFinishValueRange.values());
		
		cbDirectionalityAB.valueProperty().addListener(new DirWasChanged(this)); // calculate B to A direction
		// units converter sets up the axle geometry spinners and labels
		boolean metricOrUSC = this.getEngine().config.nationalConventions.unitsPreferMetric;
		this.units=metricOrUSC? new DetectorToVehicleConversionItemUnitsConverter_Metric(this) : new DetectorToVehicleConversionItemUnitsConverter_USCustomary(this);
		// The items are 0 and 1, so a list index equals the flag value; setMainOptionsInUI relies
		// on this when it selects by index.
		cbConvertErrorToCar.getItems().addAll(0,1);
		
		// Signal delays range from -100 to 100, starting at 0, and can be typed in; lockouts range
		// from 0 to 300, starting at 20, in steps of 5.
		txtSignalDelayAB.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(-100,100,0,1));
		SpinnerHelper.setEditable(txtSignalDelayAB);
		txtSignalDelayBA.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(-100,100,0,1));
		SpinnerHelper.setEditable(txtSignalDelayBA);
		txtLockoutAB.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,300,20,5));
		txtLockoutBA.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,300,20,5));
		// No clipboard yet, so Paste starts disabled.
		setCopiedData(null);
	}
	
	/**
	 * Keeps the read-only B-to-A label in step with the A-to-B choice: a null choice clears the
	 * label, otherwise the label shows the description of the opposite direction.
	 */
	static class DirWasChanged implements ChangeListener<ChannelDirString> {
		private final DetectorToVehicleConversionItemController parent;
		DirWasChanged(DetectorToVehicleConversionItemController controller) { this.parent=controller; }
		@Override public void changed(ObservableValue<? extends ChannelDirString> observable, ChannelDirString oldValue, ChannelDirString newValue) {
			if ( newValue == null ) parent.lbDirectionalityBA.setText(null);
			else parent.lbDirectionalityBA.setText(newValue.dir.getOppositeDir().getDescription());
		}
	}

	/**
	 * Final, and refilled in place by setPreviouslySelectedDates, so the set handed to the date
	 * picker in initialize stays the one that is updated.
	 */
	final Set<LocalDate> dates = new HashSet<>(); // previously selected dates, highlighted in the date picker
	/**
	 * The object given to setOptions; clickedAddConvert writes the form back into this same
	 * instance before passing it on.
	 */
	private DetectionToVehicleAlgorithmConversionOptions options;
	private RawTrafficDataFilename inFileName;
	Consumer<DetectionToVehicleAlgorithmConversionOptions> addHandler;
	Consumer<DetectionToVehicleAlgorithmConversionOptions> previewHandler;
	Consumer<Object> viewTimeframesHandler;
	Consumer<String> viewGCTraffic;
	Consumer<String> viewCRMPhoto;
	/**
	 * Supplied by setOptions and applied to inFileName in loadOptions to fill the trim timeframes.
	 */
	private Function<RawTrafficDataFilename,List<Timeframe>> getTimeframes;

	/**
	 * Returns null until setOptions has run. The clone shields the copy buffer from later writes
	 * that loadOptions makes into the stored options.
	 */
	public DetectionToVehicleAlgorithmConversionOptions cloneOptions() {
		if ( options == null ) return null;
		else return (DetectionToVehicleAlgorithmConversionOptions) options.clone(); // must return CLONE because gets mutated!
	}

	public RawTrafficDataFilename getFilename() {
		return inFileName;
	}

	protected void setPreviouslySelectedDates(Set<LocalDate> values) {
		dates.clear();
		dates.addAll(values);
	}

	/**
	 * Writes only the station, classification, directions, lanes, geometry, QC flag, delays,
	 * lockouts and filter hours. The description, serial and trim settings are left alone, so a
	 * paste leaves them as they are. The classifier list is rebuilt from the project on each call,
	 * and the entry matching the options' classifier name is then selected.
	 */
	protected void setMainOptionsInUI(DetectionToVehicleAlgorithmConversionOptions opts) {
		final ClassificationSystemManager csm = super.getCurrentProject().getClassificationSystemManager();
		final ClassificationSystemManager.ClassificationSystemWrapper w = ClassificationSystemManager.getClassifierFromName(opts.classifier.getName());
		final List<ClassificationSystemManager.ClassificationSystemWrapper> classificationSystems = new ArrayList<>();
		classificationSystems.addAll(csm.getTC());
		cbVehicleClassificationSystems.getItems().setAll(classificationSystems);
		this.cbVehicleClassificationSystems.setValue(w);

		this.txtStationID.setText(opts.stationID.getValue());
		// Reads inFileName, so setOptions must assign it before calling this method; paste relies
		// on it already being set.
		txtStationID.setPromptText(inFileName.getStationID()); // for referencing only
		// Setting the A-to-B direction fires DirWasChanged, which fills the B-to-A label. B-to-A
		// has no direction control of its own.
		this.cbDirectionalityAB.setValue(new ChannelDirString(opts.AB.Direction));
		this.cbLaneAB.setValue(new ChannelLaneString(opts.AB.Lane)); // individual lane
		units.setOptions(opts);
		this.cbConvertErrorToCar.getSelectionModel().select(opts.QC.converterrortocar.getAsInt());
		this.cbLaneBA.setValue(new ChannelLaneString(opts.BA.Lane)); // individual lane

		this.txtSignalDelayAB.getValueFactory().setValue(opts.getADelayTime());
		this.txtSignalDelayBA.getValueFactory().setValue(opts.getBDelayTime());
		// Lockout values are cast to int to match the integer spinners.
		this.txtLockoutAB.getValueFactory().setValue((int) opts.getALockoutTime());
		this.txtLockoutBA.getValueFactory().setValue((int) opts.getBLockoutTime());
		this.txtFilterHour.getValueFactory().setValue(opts.trimInformation.filterHours.getStartHour());
		this.txtFilterHourDuration.getValueFactory().setValue(opts.trimInformation.filterHours.getDuration());
	}
	/**
	 * Define the options that will be converted to the UI.
	 * @param opts
	 */
	protected void setOptions(RawTrafficDataFilename inFileName, DetectionToVehicleAlgorithmConversionOptions opts, Function<RawTrafficDataFilename,List<Timeframe>> getTimeframes) {
		// The fields are assigned first because setMainOptionsInUI reads inFileName.
		this.options = opts;
		this.inFileName = inFileName;
		this.getTimeframes = getTimeframes;
		this.setMainOptionsInUI(opts);

		lbFilename.setText(inFileName.toString()); // useful to show what file correlates with this table entry	
		// group Export
		txtInfo.setText(opts.comment.fileDescription);
		lbSerial.setText(Long.toString(opts.comment.Serial));

		// Defaults to 7 days. If the options already carry trim information, its start date, unit
		// and count replace the defaults; otherwise the date is cleared, and loadOptions then
		// leaves the trim unset.
		cbTimeFrameUnits.setValue(TrimBoundaryFactory.TrimBoundaryFinishValueRange.days); // default
		txtTimeFrameNumber.setText(Integer.toString(7)); // default
		String timeFrameLabel = opts.trimInformation.toString();
		txtUseFileTimeframes.setText(timeFrameLabel);
		txtUseFileTimeframes.setTooltip(new Tooltip(timeFrameLabel));
		if ( opts.trimInformation.isSet() ) {
			// The start time in milliseconds goes through an ISO date-only string, so only the
			// calendar date reaches the picker.
			txtTimeFrameDate.setValue(LocalDate.parse(RawFmtUtils.ISO8601_DATEONLY_format(opts.trimInformation.info.getStartTime())));
			cbTimeFrameUnits.setValue(opts.trimInformation.info.getFinishRange());
			txtTimeFrameNumber.setText(Integer.toString(opts.trimInformation.info.getFinishNumber()));
		}
		else txtTimeFrameDate.setValue(null);
	}
	/**
	 * Figure out reasonable options that fit data in the file.
	 * @param header
	 */
	public void setOptions(RawTrafficDataHeader header) {
		// Fills the description and serial from the file header and proposes a trim date one
		// calendar day after the day returned by trimDay for the recording start.
		txtInfo.setText(header.S.SL.getStationLabel(StationLabelElementField.description));
		lbSerial.setText(header.S.SN.getValue(0));
		GregorianCalendar gc = RawFmtUtils.trimDay(header.S.SR.getStartTime());
		gc.add(GregorianCalendar.DATE, 1);
		txtTimeFrameDate.setValue(LocalDate.parse(RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis())));
	}
	/**
	 * Each unit starts the period at midnight of the chosen date. LocalDate months run from 1 to
	 * 12 but the calendar takes 0 to 11, so March (3) is passed as 2. Any other unit returns null.
	 */
	private TrimBoundaryFactory.TrimInfo getTrimPeriod(TrimBoundaryFactory.TrimBoundaryFinishValueRange range, LocalDate date, int number) {
		GregorianCalendar gc = null;
		switch (range) {
		case hours:
			gc = RawFmtUtils.newGregorianCalendar(date.getYear(), date.getMonthValue()-1, date.getDayOfMonth(),0); // normally there will be data at midnight
			return TrimBoundaryFactory.TrimInfo.fromHours(null, gc.getTimeInMillis(), number);
		case days:
			gc = RawFmtUtils.newGregorianCalendar(date.getYear(), date.getMonthValue()-1, date.getDayOfMonth(),0); // normally there will be data at midnight
			return TrimBoundaryFactory.TrimInfo.fromDays(null, gc.getTimeInMillis(), number);
		case months:
			gc = RawFmtUtils.newGregorianCalendar(date.getYear(), date.getMonthValue()-1, date.getDayOfMonth(),0); // normally there will be data at midnight
			return TrimBoundaryFactory.TrimInfo.fromMonths(null, gc.getTimeInMillis(), number);
		default:
			return null;
		}
	}
	
	/**
	 * Clone from the last Copy; while it is null, Paste stays disabled.
	 */
	private DetectionToVehicleAlgorithmConversionOptions copiedData = null;
	/**
	 * Public and set from outside; the tag handlers read its current file rather than this item's
	 * inFileName.
	 */
	public DetectorToVehicleConversionController parent;

	private void setCopiedData(DetectionToVehicleAlgorithmConversionOptions data) {
		copiedData = data;
		if ( copiedData == null ) this.mnuPaste.setDisable(true); else this.mnuPaste.setDisable(false);
	}
	@FXML void doClickedCopy(ActionEvent event) {
		setCopiedData(this.cloneOptions());
	}
	@FXML void doClickedPaste(ActionEvent event) {
		// Passes the buffer without consuming it, since setMainOptionsInUI only reads it, so the
		// same data can be pasted into the form again.
		setMainOptionsInUI(this.copiedData);
	}

	@FXML void doClickedTagAccept(ActionEvent event) {
		onTagFile.accept(parent.currentFile.getFilename(), WKTagIDs.accepted);
	}
	@FXML void doClickedTagRecount(ActionEvent event) {
		onTagFile.accept(parent.currentFile.getFilename(), WKTagIDs.recount);
	}
	@FXML void clickedAddConvert(ActionEvent event) {
		// Mutates the stored options in place and then hands over that same instance.
		this.loadOptions(options);
		addHandler.accept(options);
	}
	
	@FXML void clickedPreviewFilters(ActionEvent event) {
		// A fresh object, so a preview never alters the stored options.
		final DetectionToVehicleAlgorithmConversionOptions previewOpts = convertdetectorfile.createOptions(); // note that this may be applied LATER after system has already changed...
		this.loadOptions(previewOpts); // local options --- if global options change in middle, these are supposed to stay the same
		previewHandler.accept(previewOpts);
	}
	
	@FXML void clickedShowGCTraffic(ActionEvent event) {
		viewGCTraffic.accept(this.getFilename().getStationID());
	}
	
	@FXML void clickedShowLatestPhoto(ActionEvent event) {
		viewCRMPhoto.accept(this.getFilename().getStationID());
	}
	
	@FXML void clickedViewTimeframes(ActionEvent event) {
		viewTimeframesHandler.accept(this.getFilename().getStationID());
	}

	/**
	 * Copy the current UI values into the given options object.
	 */
	private void loadOptions(DetectionToVehicleAlgorithmConversionOptions result) {
		result.comment.fileDescription = this.txtInfo.getText();
		try {
			result.comment.Serial = Long.parseLong(this.lbSerial.getText());
		} catch ( Exception e ) { }
		final ClassificationSystemManager.ClassificationSystemWrapper w = this.cbVehicleClassificationSystems.getSelectionModel().getSelectedItem();
		final ObservationClassifier vehicleClassifier = GCFileOperationsManager.getClassifier(w.WKID);
		result.classifier.set(w.WKID, vehicleClassifier);
		result.stationID.set(this.txtStationID.getText());
		
		// The units converter turns the displayed spinner values back into metric.
		result.DetectorSpacing = this.units.getDetectorSpacingM();

		result.QC.minaxlespacing.setValue(this.units.getMinAxleSpacing());
		result.QC.maxaxlespacing.setValue(this.units.getMaxAxleSpacing());
		result.QC.max2axlewheelbase.setValue(this.units.getMax2AxleWheelbase());
		result.QC.adjust2axletrucktocar.setValue(this.units.getAdjust2AxleTruckToCar());
		result.QC.converterrortocar.setValue(cbConvertErrorToCar.getValue().intValue());
		
		result.AB.Direction = this.cbDirectionalityAB.getValue().dir;
		result.AB.Lane = this.cbLaneAB.getValue().lane;
		result.setAOptions(this.txtSignalDelayAB.getValue(),this.txtLockoutAB.getValue().intValue());
		
		// Only the lane is written for B-to-A; its direction is not taken from this form.
		result.BA.Lane = this.cbLaneBA.getValue().lane;
		result.setBOptions(this.txtSignalDelayBA.getValue(),this.txtLockoutBA.getValue().intValue());

		// Text that does not parse leaves number at 0, which the next test treats as undefined.
		// For example, "7" with the days unit and a chosen date gives a seven-day period from that
		// midnight.
		int number = 0;
		try {
			number = Integer.parseInt(this.txtTimeFrameNumber.getText());
		} catch ( Exception e ) { }
		if (  number <= 0 || txtTimeFrameDate.getValue() == null  ) result.trimInformation.setInfo(null); // not properly defined
		else {
			LocalDate ld = txtTimeFrameDate.getValue();
			result.trimInformation.setInfo(getTrimPeriod(cbTimeFrameUnits.getValue(),ld,number)); // this timeframe has limits
		}

		// Timeframes are fetched for this item's file name on every load, not cached.
		result.trimInformation.setTimeframes(this.getTimeframes.apply(this.inFileName));
		this.applyFilterHours(result.trimInformation.filterHours);
	}
	/**
	 * If set throws, the exception is ignored and the target keeps whatever state set left it in.
	 */
	protected void applyFilterHours(DetectionToVehicleAlgorithmConversionOptions.FilterHourOfDay target) {
		try {
			target.set(txtFilterHour.getValue(), txtFilterHourDuration.getValue());
		} catch ( Exception e ) { }
	}
}
