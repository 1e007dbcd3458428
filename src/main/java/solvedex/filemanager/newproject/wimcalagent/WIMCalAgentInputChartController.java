/*
 * Backs one chart panel in either of two modes. It shows an axle-group mass distribution with two
 * correction spinners, or plain frequency distributions with those controls hidden. Spinner
 * changes write factors into the group object and redraw the chart with masses corrected
 * piecewise-linearly around the group's midpoint. All drawing goes through
 * applyFrequencyDataToChart, which turns each distribution into one series of non-empty bins,
 * optionally normalised to fractions of the total count.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.vaultagemedia.math.curves.Line;

import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Line;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.gcfreader.reports.AxisCommonScale;

import java.util.function.DoubleUnaryOperator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

public class WIMCalAgentInputChartController {

	@FXML LineChart<Integer,Double> chartGroup;
	@FXML private NumberAxis yAxis;
	@FXML private NumberAxis xAxis;
	@FXML Spinner<Double> input50;
    @FXML Spinner<Double> input100;

    
	/**
	 * Spinner edits are written straight into this object, so its current50Value and
	 * current100Value reflect what the user set; it is null until setGroupData.
	 */
	public GroupDistributions.OneGroupDistBase groupDist;
	@FXML Label lbInput50;
	@FXML Label lbInput100;
	@FXML GridPane gpGroupControls;
	@FXML TextArea taInfo;

	
	private SpinnerValueFactory<Double> input50_SVF;
	private SpinnerValueFactory<Double> input100_SVF;
	
	
	
	/**
	 * Both spinners run from 0.5 to 1.8 in steps of 0.05, starting at 1.0; the info text stays
	 * hidden until setText supplies some.
	 */
	@FXML public void initialize(){
        this.chartGroup.setAnimated(false);
		
		this.input50_SVF = new SpinnerValueFactory.DoubleSpinnerValueFactory(0.5,1.8,1.0,0.05);
    	input50.setValueFactory(this.input50_SVF);
    	input50.valueProperty().addListener( new SpinnerChangeListener(this,true) );
    	
    	
		this.input100_SVF = new SpinnerValueFactory.DoubleSpinnerValueFactory(0.5,1.8,1.0,0.05);
    	input100.setValueFactory(this.input100_SVF);
    	input100.valueProperty().addListener( new SpinnerChangeListener(this,false) );
    	
    	this.taInfo.setVisible(false);
	}
	
	/**
	 * A change to the below-midpoint spinner stores its value and copies it into the other
	 * spinner, whose own listener then stores it and redraws. Changes made before any group is set
	 * are ignored.
	 */
	static class SpinnerChangeListener implements ChangeListener<Double>{
		private WIMCalAgentInputChartController owner;
		private final boolean is50Or100;
		SpinnerChangeListener(WIMCalAgentInputChartController controller,boolean is50){
			this.owner = controller;
			this.is50Or100 = is50;
		}
		@Override
		public void changed(ObservableValue<? extends Double> observable, Double oldValue, Double newValue) {
			if(owner.groupDist==null){
				return;
			}
			if(is50Or100){
				owner.groupDist.current50Value = newValue;
				if(owner.input100_SVF!=null){
					owner.input100_SVF.setValue(newValue);
				}
				return;
			}
			owner.groupDist.current100Value = newValue;
			owner.redrawChart();
		}
		
		
	}
	
	
	
	/**
	 * groupDist is assigned before the spinners are set, so their listeners write into the new
	 * group; the x axis runs from 0 to the group's maximum mass.
	 */
	public void setGroupData(GroupDistributions.OneGroupDistBase group){
		this.groupDist = group;
		this.massFactor = null;
		this.lbInput50.setText(" < "+group.midPointKg());
		this.lbInput100.setText(">= "+group.midPointKg());
		
		AxisCommonScale.AxisCommonScaleElement mm = new AxisCommonScale.AxisCommonScaleElement();
		mm.set(0.0,group.getMaxKg());
		NumericChartTabData_Line.setFixedRange(xAxis, mm);
		
		input50_SVF.setValue( group.current50Value );
        input100_SVF.setValue( group.current100Value );
        
		redrawChart();
	}
	
	public void setVehicleData(WIMVehicleChannelData.VehicleClassGVMDist vehicleClass){
		setFrequencyData(vehicleClass.vcTester.name(),vehicleClass.original,true);
	}
	
	
	
	/**
	 * Hides the spinner grid and fixes the x axis from the distribution minimum to the number of
	 * bins times the first bin width; for example, 40 bins of 250 kg give 10000. Counts are
	 * plotted raw unless normalisation is requested.
	 */
	public void setFrequencyData(String name,UnivariateFrequencyDistribution dist,boolean useNormalizedYValues){
		this.gpGroupControls.setVisible(false);
		
		AxisCommonScale.AxisCommonScaleElement mm = new AxisCommonScale.AxisCommonScaleElement();
		
		double min = dist.min();
		mm.set(min,dist.numberOfBins()*dist.getFirstBinWidth());
		NumericChartTabData_Line.setFixedRange(xAxis, mm);
		
		applyFrequencyDataToChart(
				new UnivariateFrequencyDistribution[]{dist} 
				,new String[]{name} 
				,null /*No mass correction*/ 
				,useNormalizedYValues
		);
	}

	/**
	 * The axis range comes from the first distribution only, so all the given distributions are
	 * shown on its scale; y values are always fractions.
	 */
	public void setNormalizedFrequencyData(String[] names,UnivariateFrequencyDistribution[] dists){
		
		AxisCommonScale.AxisCommonScaleElement mm = new AxisCommonScale.AxisCommonScaleElement();
		mm.set(0.0,dists[0].numberOfBins()*dists[0].getFirstBinWidth());
		NumericChartTabData_Line.setFixedRange(xAxis, mm);
		
		applyFrequencyDataToChart(dists,names,null,true);
	}
	
	/**
	 * Null text is ignored, leaving the box as it was.
	 */
	public void setText(String text){
		if(text==null) return;
		this.taInfo.setText(text);
		this.taInfo.setVisible(true);
	}
	
	
	
	
    /**
     * Scales a mass by a factor that moves linearly from 1.0 at zero to factor50 at the midpoint,
     * then towards factor100 at twice the midpoint. For example, with midpoint 5000, factor50 1.1
     * and factor100 1.2, 2500 kg gets 1.05 and becomes 2625, while 7500 kg gets 1.15 and becomes
     * 8625.
     */
    static class MassCorrectionFactor_2_Halves implements DoubleUnaryOperator{
    	final Line firstHalf;
    	final Line secondHalf;
    	final double midPointKg;
    	MassCorrectionFactor_2_Halves(double midPointKg,double factor50,double factor100){
    		this.firstHalf  = Line.from( 0.0,       1.0,    midPointKg,     factor50  );
    		this.secondHalf = Line.from( midPointKg,factor50,2.0*midPointKg,  factor100 );
    		this.midPointKg = midPointKg;
    	}
		@Override
		public double applyAsDouble(double mass) {
			double factor = 0;
			if(mass < this.midPointKg){
				factor = firstHalf.getY(mass);
			}else{
				factor = secondHalf.getY(mass);
			}
			return( factor * mass );
		}
    }
	
    
    
	
	
	
	
	/**
	 * Redraws the group distribution with its masses corrected by the 50 and 100 factors.
	 */
	protected void redrawChart(){
        // Old series are cleared first, so with no group the chart ends up empty.
        this.chartGroup.getData().clear();
        if(groupDist==null) return;
        
        // The correction is rebuilt from the group's current factors on each redraw, so it matches
        // the values the spinner listeners last stored.
        massFactor = new MassCorrectionFactor_2_Halves(this.groupDist.midPointKg(),this.groupDist.current50Value,this.groupDist.current100Value);
        UnivariateFrequencyDistribution[] dists = new UnivariateFrequencyDistribution[]{groupDist.original};
        String[] names = new String[]{groupDist.getName()};
        applyFrequencyDataToChart(dists,names,massFactor,true);
	}
	
	
	protected void applyFrequencyDataToChart(
			UnivariateFrequencyDistribution[] dists
			,String[] names
			,DoubleUnaryOperator massCorrection
			,boolean useNormalizedYValues
	){
        ObservableList<XYChart.Series<Integer, Double>> c = FXCollections.observableArrayList();
        for(int i=0; i<dists.length; i++){
        	XYChart.Series<Integer, Double> s = toSeries(dists[i],massCorrection,useNormalizedYValues);
        	s.setName(names[i]);
        	c.add(s);
        }
        this.chartGroup.setData( c );
	}
	
	
	/**
	 * Produces one point per non-empty bin. x is the bin's lower bound, passed through the mass
	 * correction when one is given. y is the count or its share of all observations; for example,
	 * 25 of 200 gives 0.125.
	 */
	private XYChart.Series<Integer, Double> toSeries(UnivariateFrequencyDistribution dist,DoubleUnaryOperator massCorrection,boolean useNormalizedYValues){
		XYChart.Series<Integer, Double> s = new XYChart.Series<Integer, Double>();
    	double obsTotal = dist.numberOfObservations();
    	for(UnivariateFrequencyDistribution.DataPoint dp:dist){
    		if(dp.observations>0){
    			double massValue = (massCorrection!=null ? massCorrection.applyAsDouble(dp.min()) : dp.min() );
    			double yValue = 0;
    			if(useNormalizedYValues){
    				yValue = (dp.observations/obsTotal);
    			}else{
    				yValue = (dp.observations);
    			}
    			XYChart.Data<Integer, Double> rec = new XYChart.Data(massValue, yValue);
    			s.getData().add(rec);
    		}
    	}
    	return(s);
	}
	
	/**
	 * Holds the last correction built by redrawChart; setGroupData resets it to null.
	 */
	private DoubleUnaryOperator massFactor;
    
}
