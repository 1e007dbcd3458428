package solvedex.filemanager;

import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Date;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Line;
import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class GCFileManagerCombineReportsController
	extends GCFileManagerAbstractController {
	
	/**
	 * List of reports currently displayed in the Table.
	 */
	private final List<NumericReportDataRecord> reports = new ArrayList<>();
	@FXML 
	private TableView<NumericReportDataRecord> tbReportData;
	@FXML private TableColumn colStationID;
	@FXML private TableColumn colLabel;
	@FXML private VBox vboxChart;
	
	/**
	 * Chart showing the displayed reports.
	 */
	private LineChart chart = null;
	
	/**
	 * One Y axis is reused by each new chart, so its side is set again on every call.
	 */
	private final NumberAxis yAxis = new NumberAxis();
	
	@FXML 
	private void initialize() {
		colStationID.setCellValueFactory(new PropertyValueFactory<>("stationID") );
		colLabel.setCellValueFactory(new PropertyValueFactory<>("label") );
	}
	
	/**
	 * Returns the key of reports. Should be the same for all reports.
	 */
	public String getReportTitle() {
		// Null when no report has been added yet.
		return reports.size() == 0 ? null : reports.get(0).getKey();
	}
	
	/**
	 * Add the selected report to the list and refresh the display.
	 */
	public void addReport(final NumericReportData nrd, final RawTrafficDataStation S, final RawTrafficDataFilename fN) throws Exception {
		add(new NumericReportDataRecord(nrd, S,fN));
		// Refreshed after add, which may have cleared the list or ignored a duplicate file.
		tbReportData.getItems().setAll(reports);
		// If it's the first report, no special handling is needed.
		if( reports.size() == 1 ) {
			setChart( nrd );
		}
		// Now there 2 or more. We have to COMBINE all of them ! .
		else {
			final List<NumericReportData> inputs = new ArrayList<>();
			for( NumericReportDataRecord r : reports ) {
				inputs.add(r.data);
			}
			// Rebuilds the combined report from every record on each add, so the chart always
			// reflects the full current list.
			final NumericReportData combinedReport = doCombineAxis( inputs);
			setChart(combinedReport);
		}
	}
	
	/**
	 * Displays the given report in the chart.
	 */
	private void setChart(final NumericReportData nrd) {
		// Only numeric and time X axes are handled; any other axis type leaves chart as it was, or
		// null on first use.
		Axis xAxis = null;
		yAxis.setSide(Side.LEFT);
		if( nrd.X instanceof AxisNumericData ) {
			xAxis = new NumberAxis();
			xAxis.setSide(Side.BOTTOM);
			chart = new LineChart( xAxis, yAxis );
			NumericChartTabData_Line.setChartData(nrd, 100000, chart);
		}
		else if( nrd.X instanceof AxisTimeData ) {
			xAxis = NumericChartTabData_Date.createAxis( (AxisTimeData)nrd.X );
			xAxis.setSide(Side.BOTTOM);
			chart = new LineChart( xAxis, yAxis );
			NumericChartTabData_Date.setChartData(nrd, 100000, chart);
		}
		// A large preferred height lets the chart fill the VBox instead of using its default size.
		chart.setPrefHeight(10000);
		chart.setAnimated(false);
		vboxChart.getChildren().setAll( chart );
	}
		
	/**
	 * Keeps every managed report on a single key: a record with the same key but an already listed
	 * file name is dropped, and a record with a different key replaces the whole list, so the
	 * table and chart never mix unrelated reports.
	 */
	private void add(final NumericReportDataRecord data) {
		if(reports.size() == 0) {
			reports.add(data);
			return;
		}
		// An existing report is already being managed, so make sure the incoming match in Key.
		if( reports.get(0).getKey().equals( data.getKey()) ) {
			for(final NumericReportDataRecord r : reports) {
				if( r.fileName.toString().equals(data.fileName.toString()) ) return; // Make sure it's not already in the list.
			}
			reports.add(data);
			return;
		}
		// A different report is being selected. Reset the list of NumericalReports.
		reports.clear();
		reports.add(data);
	}
	
	/**
	 * Combine the reports into one, creating Y-series for as many files as there are. 
	 */
	private NumericReportData doCombineAxis(final List<NumericReportData> inputs) throws Exception {
		// Use the X axis of the first report.
		XAxisData XAxis = null;
		final String[] seriesIDs = new String[ inputs.size() ];
		final String[] seriesTitles = new String[ inputs.size() ];
		for(int i=0; i<inputs.size(); i++) {
			// The suffix i+1 keeps series IDs distinct, since all inputs share the same key.
			seriesIDs[i] = inputs.get(i).getKey()+"_"+(i+1);
			seriesTitles[i] = inputs.get(i).stationID;
			if( XAxis == null ) {
				XAxis = inputs.get(i).X;
			}
		}
		
		// Create an output then load all the results into it.
		final NumericReportData result = new NumericReportData("COMBINED", "COMBINED", XAxis, DimensionScale.Nominal, seriesIDs, seriesTitles );
			
		// Series index follows input order, matching seriesIDs and seriesTitles built above; only
		// series 0 of each input is copied.
		int seriesID=0;
		for(NumericReportData input : inputs) {
			for(int x=0; x<input.X.numberOfIntervals(); x++) {
				final Number yValue = input.getValue(0, x);
				if( yValue != null ) {
					try {
						// Each value is placed by its X value, not its index, so reports whose
						// intervals start or step differently still line up on the first report's
						// axis; values that cannot be placed there are silently dropped.
						final AxisInterval xi = XAxis.getAtValue( input.X.get(x).getValue() );
						result.setValue(seriesID, xi.intervalID, yValue.doubleValue());
					}
					catch( Exception e) {
						// ignore.
					}
				}
			}
			seriesID++;
		}
		return result;
	}
	
public static class NumericReportDataRecord {
	private final NumericReportData data;
	private final NumericReportID id;
	private final RawTrafficDataStation S;	// Helps get access to the station label.
	private final RawTrafficDataFilename fileName;
	
	NumericReportDataRecord(NumericReportData nrd, final RawTrafficDataStation S, final RawTrafficDataFilename fN) {
		this.data = nrd;
		this.id = new NumericReportID( data.getKey() );
		this.S = S; // Could be null.
		this.fileName = fN;
	}
	
	public String getKey() { return data.getKey(); }
	/**
	 * Upper-cased for display only; the key still comes from the unchanged report.
	 */
	public String getStationID() { return data.stationID.toUpperCase(); }
	public String getXAxis() { return id.getXAxis().ID; }
	public String getYAxis() { return id.getYAxis().ID; }
	
	public String getLabel() {
		// Falls back to the file name when there is no station or it has no description.
		String result = S != null ? S.SL.getStationLabel( StationLabelElementField.description ) : null;
		if( result == null ) {
			result = fileName.toStringNoExt(); // Replace with filename.
		}
		return result;
	}
}
}
