/*
 * Holds everything one run needs: the parsed records, the prompted date and supplier ID, the
 * result file, the output kind, and default values used by the .pau outputs. Addressing comes from
 * the inherited TrafficServerAddressingComponents, and iteration yields the records in paste
 * order.
 */
package solvedex.filemanager.newproject.sequencelabels;

import solvedex.domod.TrafficServerAddressingComponents;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyFileCommandsInputs
	extends TrafficServerAddressingComponents
	implements ProjectMacroInputs, Iterable<SurveyCounterFieldsRec> { 
	
	/**
	 * Set by sequence_labels; -1 means the run was cancelled.
	 */
	protected int linesCounted;
	final List<SurveyCounterFieldsRec> surveys = new ArrayList<>();
	
	Long dateUTC;
	Long supplierID;
	File resultFile;
	public SurveyFileCommandOutputEnum output;
	
	String photoChainID;
	
	 
	/**
	 * Valid only after resultFile is set.
	 */
	File selectedDir() { return resultFile.getParentFile(); }
	
	/**
	 * These defaults are used only by the .pau outputs.
	 */
	int countdays = 7;
	String counttype = "class";   
	String projectTitle = null;
	String fieldtech = null;
	int speedKph = 50;
	
	@Override
	public Iterator<SurveyCounterFieldsRec> iterator() { return surveys.iterator(); } 
	
}
