/*
 * Sets one station label attribute on every project file whose station matches the given IDs, then
 * asks the context to reload files if anything changed. doExec fills a ReceiveOneStation filter
 * from stationid and the optional stationids array. The current project collects matching files
 * through getCounts, and doExec passes them to executeUpdates. executeUpdates resolves the
 * attribute name against two field enums and calls the file operations manager once per file,
 * reporting progress and allowing cancellation.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class setstationproperty extends GCFMScriptedCommand {

	public setstationproperty(){
		super.setDescription(true, true, "Set a property on all or some files in the project");
	}

	@Override
	public void setTypicalParams(TypicalParams objectParams) {
		objectParams.add("stationid", "The Station ID to use when selecting files. If this equals 'ALL' then all files will be used. If this equals 'ALLTIMELESS' then all timeless files will be used");
		objectParams.addArray("stationids", "Station IDs").setOptional();
		objectParams._addEnum("attribute_name", "Attribute name", StationLabelElementField.values(), GCFileOperationsManager.StationLabelElementField2.values()).setComment("See StationLabelElementField");
		objectParams.add("attribute_value", "Attribute value");
		// The inline order is stationid, attribute_name, attribute_value, and setFromInlineParams
		// reads the values by those positions.
		objectParams.inlineParams.add("stationid").add("attribute_name").add("attribute_value");
	}

	@Override
	protected void setFromInlineParams(List<String> inlineParams, Map<String, Object> result) {
		// Expects at least three inline values; with fewer, get throws.
		result.put("stationid", inlineParams.get(0));
		result.put("attribute_name", inlineParams.get(1));
		result.put("attribute_value", inlineParams.get(2));
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		final String stationID = params.getString("stationid");
		JSONArrayFacade stationids =params.getArray("stationids");
		
		final String attribute_nameStr = params.getString("attribute_name");
		final String attribute_value = params.getString("attribute_value");
	
		
		ReceiveOneStation receiver = new ReceiveOneStation();
		// stationid is added first. The values ALL and ALLTIMELESS switch the whole filter instead
		// of being stored as IDs.
		receiver.addStationID(stationID);
		if( stationids != null ) {
			for(int i=0; i<stationids.size(); i++) {
				receiver.addStationID(stationids.getString(i));
				}
			}
		
		MultiFileReceiverList files = context.getCurrentProject().getCounts(false, -1, receiver);
		
		int updatesDone = executeUpdates(files, context.getCurrentProject(), attribute_nameStr, attribute_value, context.getCallback().getProgress());
		
		// A reload is requested whenever at least one file was updated, including runs cut short
		// by the callback.
		if( updatesDone > 0 )
			context.setFlag_ReloadFiles();
			
		return null;
	}

	public static int executeUpdates(MultiFileReceiverList files, GCFileManagerCurrentProject project, String attribute_nameStr, String attribute_value, DoublePredicate callback) throws Exception {
		StationLabelElementField attribute_name = null;
		GCFileOperationsManager.StationLabelElementField2 otherField = null;
		// The name is tried first as StationLabelElementField, then as StationLabelElementField2.
		// If neither matches, both stay null and are passed to updateStation as they are.
		try { attribute_name = StationLabelElementField.valueOf(attribute_nameStr); } catch(Exception e1) { try { otherField = GCFileOperationsManager.StationLabelElementField2.valueOf(attribute_nameStr); } catch (Exception e) { } }
		
		int result = 0;
		try {
			final GCFileOperationsManager fom = project.getFileOperationsMan();
			for( RawTrafficDataPlusFilename d : files )
				{
				// Progress is files done over the total, checked before each update. For example,
				// after 3 of 12 files it reports 0.25. A false answer returns the count so far.
				if(callback != null && !callback.test( ((double)result)/files.size() ) ) { return result; }
				
				fom.updateStation(d.fileName, attribute_name, otherField, attribute_value);
				result++;
				}
		}
		finally
		{
		// -1 is sent to the callback on every exit, including an early return or an exception, and
		// its answer is ignored.
		if(callback != null)
			callback.test(-1);
		}
		return result;
	}


	/**
	 * Accepts a file when the group method accepts it or when its station ID, upper-cased, is in
	 * the set, so listed IDs match regardless of case.
	 */
	static class ReceiveOneStation implements Predicate<RawTrafficDataPlusFilenameAndTags>
		{
		/**
		 * Starts as SELECTED, which accepts nothing by itself, so only listed IDs pass. Adding ALL
		 * or ALLTIMELESS replaces it, and the last such keyword added wins.
		 */
		private MethodOfGroupAcceptance groupacceptmethod = MethodOfGroupAcceptance.SELECTED;
		final HashSet<String> stationIDs_UpperCase = new HashSet<String>();
		private void addStationID(String sID)
			{
			// Null or empty IDs are ignored, so a missing stationid adds nothing to the filter.
			if(sID == null || sID.length() == 0)
				return;
			// The keyword check is case-sensitive, unlike the stored IDs: 'all' would be stored as
			// the station ID ALL.
			if(sID.equals(MethodOfGroupAcceptance.ALL.name()))
				this.groupacceptmethod = MethodOfGroupAcceptance.ALL;
			else if(sID.equals(MethodOfGroupAcceptance.ALLTIMELESS.name()))
				this.groupacceptmethod = MethodOfGroupAcceptance.ALLTIMELESS;
			else
				this.stationIDs_UpperCase.add(sID.toUpperCase());
			}
		
		@Override
		public boolean test(RawTrafficDataPlusFilenameAndTags t) {
			if(groupacceptmethod.test(t))
				return true;
			return stationIDs_UpperCase.contains(t.getStationID().toUpperCase());
			}
		}
	
	
	/**
	 * Group-level acceptance: ALL takes every file, ALLTIMELESS takes files whose name is
	 * timeless, and SELECTED leaves the decision entirely to the explicit ID set.
	 */
	static enum MethodOfGroupAcceptance implements Predicate<RawTrafficDataPlusFilenameAndTags> {
		ALL {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags t) {
				return true;
			}
		},
		ALLTIMELESS {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags t) {
				return t.fileName.isTimeless();
			}
		},
		SELECTED{
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags t) {
				return false;
			}
		};
	}
	
}
