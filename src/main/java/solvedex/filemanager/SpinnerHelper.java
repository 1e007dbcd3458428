/*
 * Makes an Integer spinner editable while keeping its editor to integer text. setEditable turns
 * editing on and installs an IntegerStringConverter on the spinner's value factory. The TextField
 * constructor adds a text listener that reverts non-numeric edits, and an Enter handler that
 * clamps the value into the factory's range before calling any earlier handler. fromString maps
 * empty or unparseable text to 0 and runs the reset callback.
 */
package solvedex.filemanager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

public class SpinnerHelper
{	
	public static void setEditable(Spinner<Integer> spinner) {
		spinner.setEditable(true);
		IntegerStringConverter.createFor(spinner);
	}
	
	
	public static class IntegerStringConverter extends StringConverter<Integer> 
	{
		private Runnable _reset;
		
		public IntegerStringConverter()
		{
		}
	
	    public IntegerStringConverter(Runnable reset) {
	        this._reset = reset;
	    }
	
	    public IntegerStringConverter(TextField input, int min, int max) 
	    {
	    	if(input == null) throw new NullPointerException("input");
	    	// The reset value is 0 clamped into [min, max]: for min 5, max 10 it is 5; for min
	    	// -10, max -2 it is -2; for min 0, max 9 it is 0.
	    	int resetValue = Math.min(Math.max(0, min), max);
	    	this._reset = ()-> input.setText(Integer.toString(resetValue));
	
	    	input.textProperty().addListener((ov, oldValue, newValue) ->
	        {
	            // Empty text is let through so the user can clear the field while typing.
	            if (newValue == null || newValue.isEmpty()) 
	            	return;
	            
	            // A lone "-" is allowed when negatives are in range; text such as "12-" is
	            // replaced by "-" on a later FX pass.
	            if(min < 0 && newValue.endsWith("-")) {
	            	if(newValue.length() > 1)
	            		GCFileManager.runLater.execute(input, "-");
	            	return;
	            }
	            
	            // Text that fails to parse, including numbers past the int range, is put back to
	            // its previous value through a queued update rather than inside the listener.
	            try {
	                Integer.parseInt(newValue);
	            }
	            catch (NumberFormatException e) {
	                GCFileManager.runLater.execute(input, oldValue);
	            }
	        });
	        
	        final EventHandler<ActionEvent> oldHandler = input.getOnAction();
	        input.setOnAction((ActionEvent event) -> {
	            // Enter clamps the typed value: with min 1, max 5, "9" becomes "5"; unparseable
	            // text first runs the reset and yields 0, which is then clamped too.
	            int value = fromString(input.getText());
	            int restricted = Math.min(Math.max(value, min), max);
	            if(value != restricted) input.setText(Integer.toString(restricted));
	            if(oldHandler != null) oldHandler.handle(event);
	        });
	        
	    }
	    
	    public static IntegerStringConverter createFor(Spinner<Integer> spinner) {
	    	// The cast requires an IntegerSpinnerValueFactory; min and max are read once here, so
	    	// later changes to the factory's bounds are not seen by the listeners.
	    	SpinnerValueFactory.IntegerSpinnerValueFactory factory = (SpinnerValueFactory.IntegerSpinnerValueFactory)spinner.getValueFactory();
	 	    IntegerStringConverter converter = new IntegerStringConverter(spinner.getEditor(), factory.getMin(), factory.getMax());
		    factory.setConverter(converter);
		    return converter;
	    }
	    
	    public void setReset(Runnable reset) { _reset = reset; }
	    
	    @Override
	    public Integer fromString(String s) {
	        // Null or empty text gives 0 and runs the reset callback, if one is set.
	        if (s == null || s.isEmpty()) {
	            if(_reset != null)
	            	_reset.run();
	            return 0;
	        }
	
	        try {
	            return Integer.valueOf(s);
	        }
	        catch (NumberFormatException e) {
	            if(_reset != null)
	            	_reset.run();
	            return 0;
	        }
	    }
	
	    @Override
	    public String toString(Integer value) {
	        // A null value is shown as "0", so it matches what fromString returns for empty text.
	        if (value == null)
	        	return "0";
	        return Integer.toString(value);
	    }
	    
	};
}
