/*
 * Wraps a SurveySequenceRec, forwarding survey ID, station ID, time and note to it, and adds the
 * pasted direction ID, counter ID and the source line number.
 */
package solvedex.filemanager.newproject.sequencelabels;

import solvedex.fieldteam.surveys.SurveySequenceRec;

public class SurveyCounterFieldsRec { 

	int fileLineNumber;
	
	public final SurveySequenceRec survey;
	
	/**
	 * Creates a fresh SurveySequenceRec, which the parser then fills.
	 */
	public SurveyCounterFieldsRec() { this(new SurveySequenceRec()); } 
	public SurveyCounterFieldsRec(SurveySequenceRec s) { survey = s; } 
	
	public long getSurveyID() { return survey.getSurveyID(); } 
	public void setSurveyID(long value) { survey.setSurveyID(value); }
	
	final String getStationID() { return survey.getStationID(); } 
	public void setStationID(String value) { survey.setStationID(value); } 
	
	String dirID = null; 
	public void setDirectionCode(String d) { this.dirID = d; } 
	
	String counterID = null;

	long dateTime() { return survey.getTime(); } 

	String notes() { return survey.getNOTE(); }

	public String[] toCounterID6() {
		// only the first of the six slots holds the counter ID
		String[] result = new String[6];
		result[0] = counterID;
		return result;
	}

	/**
	 * The direction ID may be null. Only a missing station, a missing counter ID, or a survey ID
	 * of 0 rejects the record.
	 */
	public boolean isValid() {
		if (survey.getStationID() == null) 
			return false; 
		if (counterID == null) 
			return false;
		if (getSurveyID() == 0)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getSurveyID() + " " + getStationID();
	}
	
}
