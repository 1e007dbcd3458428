/*
 * FXML controller that picks the axes and series for dimensional-analysis charts, drawn either for
 * the whole selected file or for the vehicles listed in the owner's vehicle table. setOwner must
 * be called before either button is used, because both chart paths read the file, class system and
 * vehicle table from the owner. setShowFileChart fills the X and Y choices from the file header,
 * and refresh clears them. Both buttons use ShowChartAction, which reads the three choice boxes
 * and dispatches to one path. Each path builds a report through the project's analysis object and
 * passes the resulting file to the file manager's exec.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.ClassificationSystemManager.ClassificationSystemWrapper;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.GCFileManagerDimensionalAnalysisController;
import solvedex.filemanager.VehicleTableRow;
import solvedex.gcfreader.IVRDataCode.DimensionInAnalysisEnum;
import solvedex.gcfreader.reports.GCFReaderApplicationReports_VehicleRecDimensionalComputer;
import solvedex.gcfreader.reports.GCFReaderApplicationReports_VehicleRecDimensionalComputer.DisplaySeriesEnum;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.SpecialScatterChartAnalysisEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import static solvedex.gcfreader.IVRDataCode.getAllVehicleFields;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;

public class AnalysisOfDimensionsChartSelectorController extends GCFileManagerAbstractController {

    @FXML private Button            bnShowFileChart;
    @FXML private Button            bnShowClassChart;
    /**
     * Typed as Object because it mixes DimensionInAnalysisEnum fields with
     * SpecialScatterChartAnalysisEnum charts.
     */
    @FXML public  ChoiceBox<Object>        cbClassChart_X;
    @FXML private ChoiceBox<DimensionInAnalysisEnum>        cbClassChart_Y;
    @FXML private ChoiceBox<DisplaySeriesEnum>  cbClassChart_S;
    
    /**
     * false sends the click to the class chart and true to the whole-file chart.
     */
    private ShowChartAction handleShowClassChart = new ShowChartAction( this, false );
    private ShowChartAction handleShowFileChart = new ShowChartAction( this, true );
    
    private GCFileManagerDimensionalAnalysisController owner;          

    @FXML
    private void initialize() throws Exception {      

        bnShowClassChart.setOnAction( handleShowClassChart );
        bnShowFileChart.setOnAction( handleShowFileChart );
        
        cbClassChart_S.getItems().addAll( DisplaySeriesEnum.getAll() );
        // The series defaults to naxles.
        cbClassChart_S.getSelectionModel().select(DisplaySeriesEnum.naxles);
    }
    
    public void setOwner( GCFileManagerDimensionalAnalysisController value ) {
        owner = value;
    }
    
    private GCFileManagerDimensionalAnalysisController getOwner() {
        return owner;
    }
                
    public void setShowFileChart( RawFileRecord file, int observations ) {
         
        // The X list holds the header's vehicle fields first, then every special scatter chart.
        List<DimensionInAnalysisEnum> xItems = getAllVehicleFields( file.rawFile.header() );
        cbClassChart_X.getItems().setAll( xItems );
        for ( SpecialScatterChartAnalysisEnum chart :  SpecialScatterChartAnalysisEnum.values() )
            cbClassChart_X.getItems().add( chart );
        
        ArrayList<DimensionInAnalysisEnum>  yItems = new ArrayList();
        // A leading null lets the user choose no Y axis, in which case compute is called with a
        // null Y field.
        yItems.add( null );
        yItems.addAll( getAllVehicleFields( file.rawFile.header() ));
        cbClassChart_Y.getItems().setAll( yItems );
        
        // The file button stays disabled when there are no observations or no X choices.
        setFileButtonDisabled( observations == 0 || cbClassChart_X.getItems().size() == 0  );
    }
    
    // doubles the bin width when the average wheelbase is above 8
    private double computeXBinWidthScale( DimensionInAnalysisEnum _XAxis, Collection<VehicleRec> vehsInClass ) {
        if ( _XAxis.getVehicleField()  != VehicleFieldsEnum.wbase )
            return 1;
        
        if ( vehsInClass.size() == 0 )
            return 1;
        
        // Only positive, non-null wheelbases count. For example, wheelbases 6, 10 and 0 give an
        // average of (6+10)/2 = 8, which is not above 8, so the scale stays 1.
        double total = 0; 
        int count = 0;
        for ( VehicleRec v : vehsInClass ) {
            Number n = VehicleFieldsEnum.wbase.getNumber(v);
            if ( n == null || n.doubleValue() <= 0 )
                continue;
            
            total += n.doubleValue();
            count++;
        }
        if ( count > 0 ) {
            double avg = total / count;
            if ( avg > 8)
                return 2;
        }
            
        return 1;
    }
             
    private void displayWholeFileChart( Object _XAxis, DimensionInAnalysisEnum YAxis, 
                                           DisplaySeriesEnum series) throws Exception {
        // No chart is drawn when X is unset or equals Y.
        if (_XAxis == null || _XAxis == YAxis )
            return;

        RawFileRecord rawFile = getOwner().getSelectedFile();
        ClassificationSystemWrapper cs = getOwner().getSelectedClassSystem();    
        // The data is loaded with the selected class system's regrouper when one is chosen,
        // otherwise with null.
        RawTrafficData rtd = getOwner().loadRawTrafficData( rawFile, 
            cs != null ? cs.getRegrouper() : null);
        if ( rtd == null )
            return;
            
        int maxPointsInChart = Integer.MAX_VALUE;
        if ( YAxis != null ) {
            maxPointsInChart = super.getEngine().config.screenBehavior.dimensionalAnalysisMaxReportPoints;    
        }
               
        GCFReaderApplicationReports_VehicleRecDimensionalComputer analysis = 
        getCurrentProject().getVehicleRecDimensionalAnalysis( rawFile.fileName() );

        File reportPath = null;
        
        // For a vehicle-field X, the bin scale is computed from all observations and the owner
        // computes headways if needed before compute runs. A special scatter chart instead
        // receives the header and observations with no subtitle.
        if ( _XAxis instanceof DimensionInAnalysisEnum ) {
            DimensionInAnalysisEnum XAxis = (DimensionInAnalysisEnum) _XAxis;
            double XbinWidthScale = computeXBinWidthScale( XAxis, rtd.observations() );
            getOwner().computeHeadwaysIfNeeded(XAxis, YAxis, rtd);         
            if (YAxis != null) {
                reportPath = analysis.compute(
                    series, rtd, XAxis.getVehicleField(),  XbinWidthScale,
                    YAxis.getVehicleField());
            } else {
                reportPath = analysis.compute(
                    series, rtd, XAxis.getVehicleField(),  XbinWidthScale, null );
            }
        } else if ( _XAxis instanceof SpecialScatterChartAnalysisEnum ) {  
            SpecialScatterChartAnalysisEnum e = (SpecialScatterChartAnalysisEnum) _XAxis;
            reportPath = analysis.compute(
                    series, rtd.header, rtd.observations(), null, e );          
        }
        
        // reportPath is still null here if X matched neither enum type.
        super.getGCFileManager().exec(reportPath);
    }
    
    
    private void displaySelectedClassChart( Object _XAxis, DimensionInAnalysisEnum YAxis,   
                                          DisplaySeriesEnum series) throws Exception {
        
        if (_XAxis == null || _XAxis == YAxis )
            return;

        RawFileRecord rawFile = getOwner().getSelectedFile();
        if ( rawFile == null )
            return;
        
        // Fewer than two vehicle rows produce no chart.
        if ( getOwner().tbVehicles.getItems().size() < 2 )
            return;
        
        // With a Y axis, the vehicles are capped at the configured maximum and taken in table
        // order. For example, a cap of 5000 with 8000 rows keeps the first 5000. Without a Y axis
        // the cap is Integer.MAX_VALUE, so every row is used.
        int maxPointsInChart = Integer.MAX_VALUE;
        if ( YAxis != null ) {
            maxPointsInChart = super.getEngine().config.screenBehavior.dimensionalAnalysisMaxReportPoints;    
        }
        
        List<VehicleRec> vehsInClass = new ArrayList();
        for ( VehicleTableRow vehRow :  getOwner().tbVehicles.getItems() ) {
            vehsInClass.add( vehRow.getVehicleRec() );
            
            if ( vehsInClass.size() == maxPointsInChart )
                break;
        }
               
        GCFReaderApplicationReports_VehicleRecDimensionalComputer analysis = 
            getCurrentProject().getVehicleRecDimensionalAnalysis( rawFile.fileName() );
        
        String subtitle = null;
        // The chart subtitle describes the last selected class row, or is null if none was
        // selected.
        if ( getOwner().lastSelectedClassRow != null ) {
            subtitle = getOwner().lastSelectedClassRow.toDisplayClassInfo();
        }
            
        File reportPath = null;
        
        if ( _XAxis instanceof DimensionInAnalysisEnum ) {
            DimensionInAnalysisEnum XAxis = (DimensionInAnalysisEnum) _XAxis;
            double XbinWidthScale = computeXBinWidthScale( XAxis, vehsInClass );
            if (YAxis != null) {
            reportPath = analysis.compute(
                series, rawFile.rawFile.header(), vehsInClass, subtitle,
                XAxis.getVehicleField(), XbinWidthScale, YAxis.getVehicleField());
            } else {
                reportPath = analysis.compute(
                    series, rawFile.rawFile.header(), vehsInClass, subtitle,
                    XAxis.getVehicleField(), XbinWidthScale, null );
            }
        } else if ( _XAxis instanceof SpecialScatterChartAnalysisEnum ) {  
            SpecialScatterChartAnalysisEnum e = (SpecialScatterChartAnalysisEnum) _XAxis;
            reportPath = analysis.compute(
                    series, rawFile.rawFile.header(), vehsInClass, subtitle, e );         
        }
        
        super.getGCFileManager().exec(reportPath);
    }
   
   public void setClassButtonEnabled( boolean value ) {
        bnShowClassChart.setDisable(!value);
    }
    
    public void setFileButtonEnabled( boolean value ) {
        bnShowFileChart.setDisable(!value);
    }
    
    /**
     * Inverse wrapper so callers can pass a "should disable" condition directly.
     */
    private void setFileButtonDisabled( boolean value ) {
        setFileButtonEnabled(!value);
    }
       
    /**
     * Clears both axis lists. setShowFileChart repopulates them.
     */
    public void refresh( boolean disableShowFileChartButtonDisabled ) {
        
        setFileButtonDisabled( disableShowFileChartButtonDisabled );
        
        cbClassChart_X.getItems().clear();
        cbClassChart_Y.getItems().clear();
    }
    
    
    /**
     * Reads the X, Y and series choices at click time and runs the file or class chart path
     * according to the flag.
     */
    static class ShowChartAction implements EventHandler<ActionEvent> {
        
        private final AnalysisOfDimensionsChartSelectorController parent;
        private final boolean selectFileOrClass;
        
        private ShowChartAction( 
                AnalysisOfDimensionsChartSelectorController parent, 
                        boolean selectFileOrClass) {
            this.parent = parent;
            this.selectFileOrClass = selectFileOrClass;
        }
         
        public void handle( ActionEvent event ) { 

            try {
                
                Object XAxis = parent.cbClassChart_X.getValue();
                DimensionInAnalysisEnum YAxis = parent.cbClassChart_Y.getValue();
                DisplaySeriesEnum seriesAxlesOrChannels = parent.cbClassChart_S.getValue();
                
                if ( selectFileOrClass )
                    parent.displayWholeFileChart( 
                        XAxis, YAxis, seriesAxlesOrChannels);
                else
                    parent.displaySelectedClassChart( 
                        XAxis, YAxis, seriesAxlesOrChannels);
            } catch( Exception error ) {
                // Errors from either chart path go to the controller's debug output instead of
                // leaving the event handler.
                parent.debug(error);
            }
        }
    }
}
