/*
 * Each constant names an output file and implements exec, which turns the inputs' records into
 * lines and stores them at inputs.resultFile through CopyUtils.storeStrings. sequence_labels
 * downloads each survey's header and formats it with SequenceLabelFileFormatter, reporting
 * progress and cancellation through linesCounted. The three .pau constants encode each record with
 * GCFM_PAU_Encoder, with no download and no progress calls.
 */
package solvedex.filemanager.newproject.sequencelabels;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.gcfreader.extensions.wellalin.GCFM_PAU_Encoder;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public enum SurveyFileCommandOutputEnum {
	sequence_labels("solvedex_sequence_labels.csv") { 

		@Override
		public void exec(SurveyFileCommandsInputs inputs, ProjectMacro context,  Predicate<Object> consumer, DoublePredicate progress) throws Exception {
			TrafficServerAddressingHelper ts = inputs.newHelper();
			// linesCounted is reset, then incremented once per survey before the progress check.
			// It becomes -1 on cancellation.
			inputs.linesCounted = 0;
			SequenceLabelFileFormatter formatter = new SequenceLabelFileFormatter(context.getEngine().crm);

			try {
				// Using a double for the total avoids integer division. With 4 surveys, progress
				// gets 0.25, 0.5 and so on.
				double total = inputs.surveys.size();
				// A small non-zero value is reported before the first download.
				progress.test(0.01);
				for (SurveyCounterFieldsRec fields : inputs) {

					RawTrafficDataPlusFilename file = getSurvey(ts, fields.getSurveyID(), context);
					inputs.linesCounted++;
					if (progress.test(inputs.linesCounted / total) == false) {
						inputs.linesCounted = -1;
						// Returning here skips storeStrings, so nothing is written on
						// cancellation.
						return;
					}

					consumer.test(fields.counterID  + " " + file.header().S.SI.getValue());
					formatter.append( fields.getSurveyID()
							,fields.counterID, fields.dirID
							,inputs.supplierID
							,inputs.dateUTC, file.header() );
				}
			} finally { 
				// -1 is sent on every exit path, including exceptions and cancellation.
				progress.test(-1); 
			}
			
			// Writes the header line followed by one line per survey.
			CopyUtils.storeStrings(formatter, inputs.resultFile);

		}

		/** Loads the survey header into a temp file. */
		private RawTrafficDataPlusFilename getSurvey(TrafficServerAddressingHelper ts, long surveyID, ProjectMacro context) throws Exception
		{
		    // Names a header-only timeless file for the survey, so each survey gets its own temp
		    // file.
		    RawTrafficDataFilename f = RawTrafficDataFilename.createTimeless(Long.toString(surveyID), WKTimelessFileID.headeronly);  
		    File saveToFile = context.getTempFile(f.toString());
		    return  solvedex.filemanager.newproject.sequencebuilder.Main.getSurvey(ts, surveyID, context.getEngine().getWebLoader(), saveToFile);
		}

	},
	
	setcounter("setcounters.pau") { 

		@Override
		public void exec(SurveyFileCommandsInputs inputs, ProjectMacro context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
			List<String> lines = new ArrayList<>();
			GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();  
			for (SurveyCounterFieldsRec survey : inputs)
			{
				String line = enc.toSetcounter(survey.getSurveyID(), inputs.counttype, inputs.speedKph
						, survey.toCounterID6(), survey.notes()
						, survey.dateTime() > 0 ? survey.dateTime() : inputs.dateUTC
								,0);  
				lines.add(line);
			}
			CopyUtils.storeStrings( lines,  inputs.resultFile ); 
		}
	},
	
	getcounter("getcounters.pau") { 

		@Override
		public void exec(SurveyFileCommandsInputs inputs, ProjectMacro context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
			List<String> lines = new ArrayList<>();
			GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();
			for (SurveyCounterFieldsRec survey : inputs)
			{
				String line = enc.toGetcounter(survey.getSurveyID(), 0,0, inputs.dateUTC, survey.notes());
				lines.add(line);
			}
			CopyUtils.storeStrings( lines,  inputs.resultFile ); 
		}
	},

	newsurveycount("newsurveycounts.pau") { 

		@Override
		public void exec(SurveyFileCommandsInputs inputs, ProjectMacro context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
			List<String> lines = new ArrayList<>();
			GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();  
			for (SurveyCounterFieldsRec survey : inputs)
			{
				// Always null, so no client survey ID is passed to the encoder.
				String clientSurveyID = null;
				String line = enc.toNewsurveycount(survey.getStationID(), inputs.projectTitle, inputs.counttype
						, inputs.countdays, survey.counterID, inputs.fieldtech, clientSurveyID);  
				lines.add(line);
			}
			CopyUtils.storeStrings( lines,  inputs.resultFile ); 
		}
	};
	
	/**
	 * Main builds the result path and the directory prompt text from this name.
	 */
	public final String fileName;
	
	private SurveyFileCommandOutputEnum(String f) { this.fileName = f; } 
	
	abstract public void exec(
			SurveyFileCommandsInputs inputs
			, ProjectMacro context
			, Predicate<Object> consumer, DoublePredicate progress)  throws Exception;

}
