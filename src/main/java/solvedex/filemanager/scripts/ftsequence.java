/*
 * Assigns a field technician and a per-day sequence number to the header-only files of the listed
 * stations, in list order. Each matching file is decoded, edited and written back through the
 * current project, and the file list is flagged for reload afterwards.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;

public class ftsequence extends GCFMScriptedCommand {
	public ftsequence(){ super.setDescription(true, true, "Field Team Sequence");}

	@Override
	public void setTypicalParams(TypicalParams objectParams) {
		objectParams.add("st", "Field technician");
		objectParams.addInt("date", "Date as yyyyMMdd");
		objectParams.addArray("stationids", "Station IDs");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {	
		String ST = params.getString("st").toString();
		int DATEvalue = params.getInt("date");
		JSONArrayFacade stationids = params.getArray("stationids");
		// Without a stationids array nothing is changed and no reload is flagged.
		if (stationids==null) return null;
		
		for (int i=0; i<stationids.size(); i++) {
			RawTrafficDataFilename rawFileName = 
					RawTrafficDataFilename.createTimeless(
					stationids.getString(i), 
					WKTimelessFileID.headeronly);
			
			File file = context.getBoundFile(rawFileName.toString());
			// Stations with no bound header-only file are skipped but still use up their position
			// in the sequence.
			if (file != null) {
				RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(file, true);
				rtd.header.S.ST=ST;
				// The list position is appended as two digits: date 12345678 at index 2 gives
				// 1234567803.
				int seqValue = DATEvalue*100 + (i+1);		
				ClientIdentifiers clientIDs = new ClientIdentifiers(rtd.header.S); 
				clientIDs.setSurveySequenceID(seqValue);	
				context.getCurrentProject().replaceFile(file,rtd, false);
			}
		}		
		context.setFlag_ReloadFiles();
		return null;
	}


}
