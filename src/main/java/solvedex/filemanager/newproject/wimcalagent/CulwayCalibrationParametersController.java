/*
 * Backs a JavaFX panel holding four calibration factors plus a det field, where the user can nudge
 * factors, send them to a callback for an error score, and start or stop an optimizer. FXML calls
 * initialize, which sets numeric input formats and puts the panel in the stopped state; initScreen
 * then supplies the callbacks and starting values. The status field holds the current
 * OptimizeStatusEnum, whose exec tells controlOptimizer to run or stop and relabels the button.
 * Optimizer progress comes back through onOptimizerGuess and onOptimizerCompleted, which refresh
 * the fields via GCFileManager.runLater.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.caldelin.wim.culway.filecalibration.CulwayFileCalibrationObservation;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.dialogs.DialogInputHelper;

import java.text.DecimalFormat;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class CulwayCalibrationParametersController extends GCFileManagerAbstractController {

    private OptimizeStatusEnum status;
    
    @FXML
    TextField txtSens;
    @FXML
    TextField txtIL;
    @FXML
    TextField txtNLP;
    @FXML
    TextField txtSteer;
    @FXML
    TextField txtDet;
    @FXML
    Button btnStartStopOptimise;

    @FXML
    Label txtFeedback;
    
    /**
     * Set by initScreen; receives the field texts as Properties and returns an error score. While
     * null, onClickUpdateValues does nothing.
     */
    private ToDoubleFunction<Properties> callbackUpdateValues;
    /**
     * Set by initScreen; true asks the optimizer to start, false to stop. Null until then, which
     * exec tolerates.
     */
    private Consumer<Boolean> controlOptimizer;
    
    @FXML
    public void initialize() {
        for( CRDUIParams p: CRDUIParams.values() ) {
            DialogInputHelper.setNumeric(p.getTextField(this), p.format);
            p.getTextField(this).setAlignment(Pos.CENTER_RIGHT);
        }
        DialogInputHelper.setNumeric(txtDet, "#.00");
        txtDet.setAlignment(Pos.CENTER_RIGHT);
        // If controlOptimizer is still null, as it is until initScreen runs, exec only sets the
        // button label to Start.
        status = OptimizeStatusEnum.stopped;
        status.exec(this);
    }
    
    public final OnObservationReceived onOptimizerGuess = new OnObservationReceived( this );
    public final OnObservationCompleted onOptimizerCompleted = new OnObservationCompleted(this);

    public void initScreen(Properties props, ToDoubleFunction<Properties> onUpdateValues, Consumer<Boolean> controlOptimizer) {
        callbackUpdateValues = onUpdateValues;
        this.controlOptimizer = controlOptimizer;
        // Callbacks are stored even when props is null, so the buttons still work with whatever
        // the fields already hold.
        if ( props == null) return;//nothing to do
        for( CRDUIParams ui: CRDUIParams.values() ) {
            ui.setUI(props, this);
        }      
    }
    
	/**
	 * Maps each calibration factor to its text field and display pattern; the constant names
	 * double as the Properties keys read by setUI and written by onClickUpdateValues.
	 */
	enum CRDUIParams {
		sens("0.000") {

			@Override
			public TextField getTextField(CulwayCalibrationParametersController target) {
				return target.txtSens;
			}
			
		},
		nlp("0.000") {

			@Override
			public TextField getTextField(CulwayCalibrationParametersController target) {
				return target.txtNLP;
			}
			
		},
		inf("0.00") {

			@Override
			public TextField getTextField(CulwayCalibrationParametersController target) {
				return target.txtIL;
			}
			
		},
		steer("0.00") {

			@Override
			public TextField getTextField(CulwayCalibrationParametersController target) {
				return target.txtSteer;
			}
			
		};
		CRDUIParams( String f) {
			this.format = f;
		}
		public final String format;
		/**
		 * Step size follows the number of decimals typed: "12.5" gives 0.1, "12.345" gives 0.001;
		 * no decimal point, nothing after it, null text, or more than three decimals fall back to
		 * 0.01.
		 */
		public double getInc(CulwayCalibrationParametersController target) {
		    String text = this.getTextField(target).getText();
		    final double DEFAULT_INC = 0.01;
		    if ( text == null) return DEFAULT_INC;
		    int pos = text.indexOf('.');
		    if ( pos == -1) return DEFAULT_INC;
		    String d = text.substring(pos + 1);
		    if ( d.length() > 3) return DEFAULT_INC;
		    if ( d.length() == 0) return DEFAULT_INC;
		    double result = 1/ Math.pow(10, d.length());
		    return result;
		}
		public abstract TextField getTextField(CulwayCalibrationParametersController target);
		/**
		 * Null, empty or unparsable text yields 0 rather than an exception.
		 */
		public double get( CulwayCalibrationParametersController target) {
			try {
				return Double.parseDouble(getTextField(target).getText());
			} catch ( Exception e) {
				return 0;
			}
		}
		public void set(double value, CulwayCalibrationParametersController target) {
			// Formats with the constant's own pattern, so sens shows three decimals and inf two.
			DecimalFormat df = new DecimalFormat(this.format);
			
			this.getTextField(target).setText(df. format(value));
		}
		/**
		 * A missing key leaves the field as it was; the return value is always false.
		 */
		public boolean setUI( Properties props, CulwayCalibrationParametersController target) {
			String value = props.getProperty(this.name());
			if ( value != null) {
				this.getTextField(target).setText(value);
			}
			return false;
		}
	}
	
	enum OptimizeStatusEnum {
		stopped {

			@Override
			public void exec(CulwayCalibrationParametersController target) {
				if ( target.controlOptimizer != null) {
					target.controlOptimizer.accept(false);
				}
				this.execUI(target);
			}

			@Override
			public void execUI(CulwayCalibrationParametersController target) {
				target.btnStartStopOptimise.setText("Start");
			}
			
		},
		started {

			@Override
			public void exec(CulwayCalibrationParametersController target) {
				if ( target.controlOptimizer != null) {
					target.controlOptimizer.accept(true);
				}
				this.execUI(target);
			}

			@Override
			public void execUI(CulwayCalibrationParametersController target) {
				target.btnStartStopOptimise.setText("Stop");
			}
			
		};
		public abstract void execUI(CulwayCalibrationParametersController target);
		public abstract void exec( CulwayCalibrationParametersController target );
	}

    public void stopOptimise() {
    	status = OptimizeStatusEnum.stopped;
    	status.exec(this);
    }
    @FXML @SuppressWarnings("unused")
    public void onClickStartStopOptimise(ActionEvent event) {
    	
    	// Toggles between the two states; exec both drives controlOptimizer and relabels the
    	// button.
    	if ( this.status == OptimizeStatusEnum.stopped) {
    		this.status = OptimizeStatusEnum.started;
    		this.status.exec(this);
    	} else if ( this.status == OptimizeStatusEnum.started) {
    		this. stopOptimise();
    	}
    }
	
    @FXML @SuppressWarnings("unused")
	public void onClickUpdateValues(ActionEvent event) {
		if ( callbackUpdateValues == null) return;
		// Keys are the four enum names plus det, each holding the raw field text.
		Properties props = new Properties();
		for( CRDUIParams p: CRDUIParams.values() ) {
			props.setProperty(p.name(), p.getTextField(this).getText());
		}
		double score = 0;
		props.setProperty("det", this.txtDet.getText());
		
		try {
			score = callbackUpdateValues.applyAsDouble(props);
			ToErrorLine toError = new ToErrorLine();
			// Example: a score of 0.0523 is shown as "Error is 5.23 %".
			txtFeedback.setText(toError.apply(score));
		} catch (Exception ee) {
		    // A failing callback is handed to the base class handler and the feedback label keeps
		    // its previous text.
		    super.handleError(ee);
		}
		
	}


    /**
     * Each nudge immediately rescores through onClickUpdateValues, passing a null event.
     */
    private void up( CRDUIParams p) {
    	double value = p.get(this);
    	value += p.getInc(this);
    	p.set(value, this);
    	this.onClickUpdateValues(null);
    }
    private void down( CRDUIParams p) {
    	double value = p.get(this);
    	double newvalue = value - p.getInc(this);
    	// Stepping to zero or below halves the value instead, so a positive factor stays positive:
    	// 0.01 with step 0.01 becomes 0.005.
    	if ( newvalue <= 0 ) newvalue = value/2;
    	p.set(newvalue, this);
    	this.onClickUpdateValues(null);    	
    }

    @FXML
    private void onClickDownSens() {
    	down(CRDUIParams.sens);
    }
    @FXML
    private void onClickDownIL() {
    	down(CRDUIParams.inf);
    }
    @FXML
    private void onClickDownNLP() {
    	down(CRDUIParams.nlp);
    }
    @FXML
    private void onClickDownSteer() {
    	down(CRDUIParams.steer);
    }
    @FXML
    private void onClickUpSens() {
    	up(CRDUIParams.sens);
    }

    @FXML
    private void onClickUpIL() {
    	up(CRDUIParams.inf);
    }
    @FXML
    private void onClickUpNLP() {
    	up(CRDUIParams.nlp);
    }
    @FXML
    private void onClickUpSteer() {
    	up(CRDUIParams.steer);
    }

    
    /**
     * All field changes go into one runnable given to GCFileManager.runLater. Factor values are
     * reformatted with each constant's pattern, overwriting anything typed meanwhile.
     */
    private void updateResults( CulwayCalibrationFactors factors, String text, boolean isActive) {
        GCFileManager.runLater.accept(() ->{
        	txtFeedback.setText(text);
           CRDUIParams.sens.set(factors.getSensitivity(), this);
           CRDUIParams.inf.set(factors.getInfluenceLength(), this);
           CRDUIParams.nlp.set(factors.getNonLinearPower(), this);
           CRDUIParams.steer.set(factors.getSteerFactor(), this);
           // On completion only the button label returns to Start; the status field and
           // controlOptimizer are left as they are.
           if ( !isActive) {
			    CulwayCalibrationParametersController.OptimizeStatusEnum.stopped.execUI(this);
           }
        });
        
    }
    
    static class ToErrorLine implements Function<CulwayFileCalibrationObservation,String> {
        final DecimalFormat df2 = new DecimalFormat("0.00");

        @Override
        public String apply(CulwayFileCalibrationObservation t) {
            return this.apply(t.getScore()); 
        }
        /**
         * The score is shown as a percentage with two decimals.
         */
        public String apply(double score) {
            return "Error is "+this.df2.format(score*100)+" %";        	
        }
    }
    /**
     * Fires for each intermediate optimizer result; isActive is true, so the button label is not
     * touched.
     */
    static class OnObservationReceived implements Consumer<CulwayFileCalibrationObservation> {
        private final CulwayCalibrationParametersController gcCulwayCalibrationParametersController;

        OnObservationReceived( CulwayCalibrationParametersController o) {
            this.gcCulwayCalibrationParametersController = o;
        }
        ToErrorLine toLine = new ToErrorLine();
        @Override
        public void accept(CulwayFileCalibrationObservation t) {
            this.gcCulwayCalibrationParametersController.updateResults( t.getFactors(), this.toLine.apply(t), true);
          }
        
    }
    /**
     * Fires for the final result: feedback gains a [FINISHED] suffix and the button label goes
     * back to Start.
     */
    static class OnObservationCompleted implements Consumer<CulwayFileCalibrationObservation> {
        private final CulwayCalibrationParametersController gcCulwayCalibrationParametersController;

        OnObservationCompleted( CulwayCalibrationParametersController o) {
            this.gcCulwayCalibrationParametersController = o;
        }
        ToErrorLine toLine = new ToErrorLine();
        @Override
        public void accept(CulwayFileCalibrationObservation t) {
            this.gcCulwayCalibrationParametersController.updateResults( t.getFactors(), this.toLine.apply(t) +" [FINISHED]", false);
          }
        
    }


}
