/*
 * Builds run settings from command-line arguments. load takes the run mode from the first argument
 * and reads the directories that mode expects. setAnyDefaults then fills any directory still null
 * from fixed local paths, but only if those paths exist. The toString helpers join strings,
 * putting the delimiter only between entries.
 */
package solvedex.gcconvert;

import java.io.File;

public class GCConvertUIParams {
	
	public static final String PRODUCT_NAME = "SOLVEDEX File Converter";
	public static final String VERSION = "1.0.10";

	public GCConvertUIParams() {
	}
	
	/**
	 * The delimiter is added only once the builder is non-empty, so ["a","b"] with ", " gives "a,
	 * b". A leading empty entry adds nothing, so ["","b"] gives "b".
	 */
	public static String toString(Iterable<String> lines, String delim) {
		StringBuilder msg = new StringBuilder();
		for(String l : lines) {
			if(msg.length()>0) msg.append(delim);
			msg.append(l);
		}
		return msg.toString();
	}

	public static String toString(Iterable<String> lines) {
		return toString(lines, "\n");
	}
		
	public static String toString(String... values) {
		StringBuilder msg = new StringBuilder();
		for(String d : values) {
			if(msg.length()>0) msg.append('\n');
			msg.append(d);
		}
		return msg.toString();
	}

	
	/**
	 * With no arguments, only the defaults apply and runMode stays gui. Otherwise args[0] must
	 * exactly match a RunModeEnum constant, or valueOf throws. In gui mode, args[1] is an optional
	 * output directory. In batch mode, args[1] is the instruction directory, args[2] the output
	 * directory and args[3] an optional progress flag, for example "batch in out true".
	 */
	public static GCConvertUIParams load(String[] args) throws Exception {
		GCConvertUIParams result = new GCConvertUIParams();
		if(args.length == 0) {
			result.setAnyDefaults();
			return result;
		}
		result.runMode = RunModeEnum.valueOf(args[0]);
		switch(result.runMode) {
			case gui:
				if(args.length>1) {
					result.setFixedDefaultOutputDir( args[1]);
				}
				break;
			case batch:
				result.inputInstructionDir = args[1];
				result.setFixedDefaultOutputDir( args[2]);
				
				if(args.length>3) {
					result.showBatchProgressInGUI = Boolean.parseBoolean(args[3]);
				}
				break;
		}
		result.setAnyDefaults();
		return result;
	}
	
	/**
	 * Runs after the arguments are applied, so directories given on the command line take
	 * precedence. A fallback path is used only if it exists on disk; otherwise the field stays
	 * null.
	 */
	private void setAnyDefaults() {
		if(inputInstructionDir == null) {
			File tryThisDir = new File("C:/wellalin/trafficdata");
			if(tryThisDir.exists()) {
				inputInstructionDir = tryThisDir.getAbsolutePath();
			}
		}
		if(defaultOutputDir == null) {
			File tryThisDir = new File("C:/wellalin/trafficdata/temp");
			if(tryThisDir.exists()) {
				defaultOutputDir = tryThisDir.getAbsolutePath();
			}
		}
	}

	public static enum RunModeEnum {
		gui, batch
	}
	public RunModeEnum runMode = RunModeEnum.gui;
	public String inputInstructionDir;
	public String defaultOutputDir;
	private boolean defaultOutputDirIsFixed;
	public boolean showBatchProgressInGUI;

	public boolean getDefaultOutputDirIsFixed() {
		return defaultOutputDirIsFixed;
	}

	public void setFixedDefaultOutputDir(String value) {
		defaultOutputDirIsFixed = true;
		defaultOutputDir = value;
	}
	
}
