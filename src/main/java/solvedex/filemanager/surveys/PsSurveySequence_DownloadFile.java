/*
 * Turns a downloaded survey sequence text file into a plan of records, filling in the distance
 * between consecutive points. downloadSurveySequence_OLD fetches the file from a URL that the
 * parent plugin supplies and copies it into the plugin's sequence_files folder. It remembers that
 * copy in lastSequenceFile, so getLastSequence_OLD can decode the same file again later. The
 * vehicle, field-tech and plan queries all return null, and init does nothing.
 */
package solvedex.filemanager.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.fieldteam.surveys.SurveySequenceFileIO;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.filemanager.contracts.costestimation.SimpleDistanceComputer;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.security.GCCredentials;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class PsSurveySequence_DownloadFile implements PsSurveySequence {
	
	/**
	 * Set only by downloadSurveySequenceFile, so it stays null until the first download made
	 * through this instance.
	 */
	private File lastSequenceFile;
	private final SurveyManagerPlugin parent;
	
	protected PsSurveySequence_DownloadFile(SurveyManagerPlugin plugin) {
		parent = plugin;
	}

	@Override
	public void init(GCCredentials creds, Properties props, GCFReaderApplication engine) throws Exception {
		// do nothing
	}
	
	@Override
	public List<String> getVehicleIDs() throws Exception {
		return null;
	}
	
	@Override
	public List<String> getFieldTechIDs() throws Exception {
		return null;
	}
	
	@Override
	public List<SequenceVehiclePlan> getPlansForVehicle(String vehicleID, int maxDays) throws Exception {
		return null;
	}


	@Override
	public List<SequenceVehiclePlan> getPlansForFieldTech(String fieldTech, int maxDays) throws Exception {
		return null;
	}
	
	@Override
	public SequenceVehiclePlan downloadSurveySequence_OLD(long startingTime) throws Exception {
		SurveySequenceFileIO io = new SurveySequenceFileIO();
		File textFile = downloadSurveySequenceFile(startingTime);
		List<SurveySequenceRec> recs = io.decode(textFile);

		return applyDistances(recs);
	}
	
	/**
	 * Earlier TXT files in the sequence folder are deleted before the new copy is written. The
	 * download itself lands in the "backup" subfolder, and it is the copy in the parent folder
	 * that is returned and remembered.
	 */
	private File downloadSurveySequenceFile(long startingTime) throws Exception { // returns local file
		
		final String url = parent.getMESCFileForUser("mesc_sequence", startingTime);
		final File sequenceFileDir = parent.context.getFile("sequence_files");
		final File sequenceFileDownloadDir = new File(sequenceFileDir, "backup");
		sequenceFileDownloadDir.mkdirs();
		SurveyManagerPlugin.deleteExistingFiles(sequenceFileDir, "TXT");
		
		final File downloaded = parent.context.getFileManager().engine.getWebLoader().downloadFile(url, sequenceFileDownloadDir, 20);
		// The copy keeps the downloaded file's name, and this field is what getLastSequence_OLD
		// reads back.
		lastSequenceFile = new File(sequenceFileDir, downloaded.getName());
		CopyUtils.copy(downloaded, lastSequenceFile);
		return lastSequenceFile;
	}

	@Override
	public SequenceVehiclePlan getLastSequence_OLD() throws Exception {
		return getLastSequence_FromFile();
	}
	
	private SequenceVehiclePlan getLastSequence_FromFile() throws Exception {
		// A missing or zero-length file yields an empty plan with a null installDate instead of an
		// exception.
		if(lastSequenceFile != null && lastSequenceFile.exists() && lastSequenceFile.length() > 0) {
		SurveySequenceFileIO io = new SurveySequenceFileIO();
		List<SurveySequenceRec> recs = io.decode(lastSequenceFile);
		
		return applyDistances(recs);
		} else {
		    return new SequenceVehiclePlan(null);
		}
	}
	
	/**
	 * Each record from the second onward gets DISTANCEM, the estimated metres from the previous
	 * record's coordinate, so the first record keeps whatever value it had. For example, with
	 * three records only indexes 1 and 2 are set. An empty or single-record list passes through
	 * unchanged, and the returned plan's installDate is null.
	 */
	private SequenceVehiclePlan applyDistances(List<SurveySequenceRec> recs) {
		for(int i = 1; i < recs.size(); i++) {
			recs.get(i).DISTANCEM = SimpleDistanceComputer.estimateDistanceM(recs.get(i-1).getCoordinate(), recs.get(i).getCoordinate());
		}
		
		SequenceVehiclePlan result = new SequenceVehiclePlan(null);
		result.addAll(recs);
		return result;
	}
}
