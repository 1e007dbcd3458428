/*
 * Downloads unclaimed files from a relay supply chain. getUserInputs picks a relay credential, a
 * start date, a claim tag and a new temporary folder. executeNoUI opens the chain, lists unclaimed
 * files matching the year filter and tag, downloads each one, claims it when the tag is not
 * negative, and reports progress by bytes. The connection is closed on every exit path.
 */
package solvedex.filemanager.newproject.relaydata;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.ContentDataFileList;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<RelayDataMacroInputs> {

	@Override
	public RelayDataMacroInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
		// Fixed country code handed to the inputs' parent class.
		String COUNTRY_CODE = "au";

		GCCredentials[] credsAll = getEngine().getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay);
		if (credsAll.length == 0) {
			throwException("You must define a relay linked account");
		}
		// The prompt returns the chosen credential ID; a null answer ends the macro with no
		// inputs.
		String credsResult = prompt.promptEnum(getDescription(), credsAll, null);
		if (credsResult == null) {
			return null;
		}

		// Map the chosen ID back to its credential object; if none matches, the macro also ends
		// with no inputs.
		GCCredentials selectedCreds = null;
		for (GCCredentials c : credsAll) {
			if (c.getId().equals(credsResult)) {
				selectedCreds = c;
				break;
			}
		}
		if (selectedCreds == null) {
			return null;
		}

		RelayDataMacroInputs result = new RelayDataMacroInputs(COUNTRY_CODE, selectedCreds);
		
		int thisYear = RawFmtUtils.getYear(System.currentTimeMillis());

		// setStartDate reduces the chosen date to a year-only path filter.
		result.setStartDate(prompt.recentSettings.promptDate("startdate", "Date", "yyyy-MM-dd", RawFmtUtils.newGregorianCalendar(thisYear, 0, 1, 0).getTimeInMillis()));
		
		result.claimTag = prompt.recentSettings.promptInt("claimtag","Claim tag (0, 1, 2)", result.claimTag);
		if (result.claimTag == null) {
			return null;
		}
		
		// The millisecond suffix gives each run its own temp folder.
		result.downloadDir = super.getTempDir("gcfilemanager_relaydata_"+System.currentTimeMillis());
		
		return result;
	}

	@Override
	public boolean executeNoUI(RelayDataMacroInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer,
			DoublePredicate progress) throws Exception {
		SupplyChainConnection ch = super.getEngine().relayManager.getSupplyChain(inputs.chainID,inputs.securityKey);

		try {
			TrackRequest track = ch.receive.newTrack();

			ContentDataFileList files = track.getUnclaimed(inputs.unclaimedfilter, inputs.claimTag);
			if (files.size() == 0) {
				return false;
			}

			// Report file count and size before downloading starts.
			consumer.test(files.size() + " files [" + files.mbytes() + " mb]");

			long total = files.bytes();
			long completed = 0;
			for (ContentDataFile cdf : files) {
				track.download(cdf, inputs.downloadDir);

				// A negative tag downloads files without claiming them.
				if (inputs.claimTag > -1) {
					TrackRequest.OperationResult response = track.claimFile(cdf.gcpath, inputs.claimTag);
					consumer.test(response.toString());
				}

				// Files with no known length add nothing to the completed total, so progress can
				// end below 1.0.
				if (cdf.file_length != null) {
					completed += cdf.file_length;
				}

				// A false return from the progress callback stops the run before the remaining
				// files.
				if (!progress.test((double) completed / total)) {
					return false;
				}
			}

		} finally {
			ch.close();
		}

		return false;
	}
}
