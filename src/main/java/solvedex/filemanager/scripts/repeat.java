/*
 * Runs another script command once per value in a list, setting one chosen variable to each value
 * in turn. doExec picks a Repeat_EachValue strategy that turns the eachvalue parameter into
 * strings. It then resolves the target command and any extra command variables through the context
 * and executes the command externally once per value. Each run's termination state decides what
 * happens next: command errors go to the onvalueerror policy, other failures rethrow, and normal
 * runs are reported back to the strategy through done. The progress callback can end the loop
 * early after any value.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.scripts.GCFMExecutable.ExecutionCompletionStateData;
import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.DoublePredicate;

public class repeat extends GCFMScriptedCommand {

	public repeat(){
		super.setDescription(true, true, "Used in a script file to repeat a command a number of times using different variables");
	}
	
	/**
	 * Runs the command parameter through the context's variable substitution. contextNeedsProject
	 * and contextNeedsSignin call it too, so substitution happens before the execution checks.
	 */
	public String getRepeatedCommand(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		return context.substituteString(params.getString("command"));
	}
	
	@Override
	public boolean contextNeedsProject(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		getRepeatedCommand(context, params);//Resolve the command's variables up front
		// Returns false regardless of params. If the repeated command lacks a project or a
		// sign-in, this shows up as a projectnotset or notsignedin state in doExec and is rethrown
		// there.
		return false;
	}
	
	@Override
	public boolean contextNeedsSignin(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		getRepeatedCommand(context, params);//Resolve the command's variables up front
		return false;
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.internal;
		result.add("command", "The target command to run");
		result.add("repeatvariable", "The variable in the target command which will be changed each time");
		result.addArray("eachvalue", "Describes the set of values to use in the 'repeatvariable'. This can be an array of literal values.  You can also set this to iterate on calendar values. Example 1: [\"DAY_OF_MONTH\", 2020, 2] Example 2: [\"MONTH_OF_YEAR\", 2020] Example 3: [\"DAY_OF_CURRENT_MONTH\"]");
		// onvalueerror defaults to CONTINUE, the same fallback doExec uses when reading it.
		result.addEnum("onvalueerror", "What to do if there is an error in one of the values.", OnValueErrorEnum.values()).setOptional(OnValueErrorEnum.CONTINUE.name());
		result.addObject("commandvariables", "The value of any other variables to set in the script being called").setOptional();
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		
		JSONArrayFacade eachvalueParam = params.getArray("eachvalue");
		// literal is the fallback when no strategy's matches accepts the array. The loop takes the
		// first matching constant in declaration order, so that order decides overlaps.
		Repeat_EachValue eachValueFunction = Repeat_EachValue.literal;
		for(Repeat_EachValue e : Repeat_EachValue.values()) {
			if( e.matches(eachvalueParam) )
				{ eachValueFunction = e; break; }
		}
		
		String variableName = context.substituteString(params.getString("repeatvariable"));
		// A null name after substitution leaves nothing to set, so the command stops before
		// anything runs.
		if( variableName == null ) { throwException("You must specify a repeatvariable"); }
		
		String doCommand = getRepeatedCommand(context, params);
		
		ArrayList<String> eachvalue = new ArrayList<>();
		eachValueFunction.toArray(context, eachvalueParam, eachvalue);
		// An empty expansion is reported as an error that names the strategy which produced
		// nothing, rather than being treated as a no-op.
		if( eachvalue.size() == 0 )
			throwException("Nothing specified for eachvalue: "+eachValueFunction.name());
			
		// Enum valueOf is case-sensitive, so the substituted text must be exactly CONTINUE or
		// EXIT; any other text throws IllegalArgumentException.
		OnValueErrorEnum onRepeatedCommandError = OnValueErrorEnum.valueOf(context.substituteString(params.getString("onvalueerror", OnValueErrorEnum.CONTINUE.name())));

		JSONObjectFacade commandvariables = params.getObject("commandvariables");
		// systemVars is reused across runs and only the repeat variable's entry is overwritten
		// each time. A commandvariables key with the same name as repeatvariable is therefore
		// replaced by the loop value.
		HashMap<String, String> systemVars = new HashMap<>();
		if(commandvariables != null)
			for(String key : commandvariables.keySet())
				systemVars.put(key, context.substituteString(commandvariables.getString(key)));
		
		
		DoublePredicate progress = context.getCallback().getProgress();
		
		for(int i=0; i<eachvalue.size(); i++)
			{
			// Each value is substituted again at run time, so list entries may themselves
			// reference variables.
			String eachVariableValue = context.substituteString(eachvalue.get(i));
			systemVars.put(variableName, eachVariableValue);
			
			ExecutionCompletionStateData state = context.execExternalCommand(this, doCommand, systemVars);
			
			switch(state.terminated)
				{
				// Only cmderror consults the onvalueerror policy; CONTINUE ignores it and moves on
				// to the next value.
				case cmderror: onRepeatedCommandError.handle(state, this); break;
				case invalid: throw state.error;
				case notsignedin: throw state.error;
				case projectnotset: throw state.error;
				case normal:
					// done is called only after a normal completion, giving the strategy the value
					// that was just processed.
					eachValueFunction.done(eachVariableValue, eachvalueParam, context);
					break;
				// A user termination always leaves the loop: it rethrows the recorded error if
				// there is one, otherwise the state's own exception.
				case user:
					if(state.error != null)
						throw state.error;
					throw ExecutionCompletionState.user.createException(null);
				}
			
				
			// Progress is i/size, taken before i is incremented. For example, with 4 values the
			// callback sees 0, 0.25, 0.5 and 0.75. A false answer skips the remaining values
			// without an error.
			boolean shouldContinue = progress.test( (double)i/eachvalue.size() );
			if( ! shouldContinue )
				break;
			
			}
		
		return null;
	}

	
	/**
	 * Policy for a repeated command that ended in cmderror. The constant name doubles as the id
	 * offered by the enum parameter.
	 */
	static enum OnValueErrorEnum implements IdDesc {
		CONTINUE("Continue to the next value") { public void handle(ExecutionCompletionStateData state, repeat caller) throws Exception {} },
		/**
		 * EXIT throws the recorded error first. If there is none, it throws the state's own
		 * exception, and if that is null it calls throwException with the state name.
		 */
		EXIT("Exit the loop") { public void handle(ExecutionCompletionStateData state, repeat caller) throws Exception { if( state.error != null ) { throw state.error; } Exception e = state.terminated.createException(caller); if(e != null) { throw e; } throwException(state.terminated.name()); } };

		private final String desc;
		public abstract void handle(ExecutionCompletionStateData state, repeat caller) throws Exception;
		public String getId() { return name(); }
		public String getDescription() { return desc; }
		private OnValueErrorEnum(String d){ desc = d; }
		}

}
