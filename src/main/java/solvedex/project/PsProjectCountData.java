package solvedex.project;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * Raw count data of one project: removing, storing, reading and updating the files bound to it.
 */
public interface PsProjectCountData {
	
	//
	// DELETE RAW DATA
	//

	boolean removeBoundData(final String boundName) throws Exception;
		
	/**
	 * Returns a count of the data removed.
	 */
	int removeAllBoundData() throws Exception;
	
	//
	// PUT RAW DATA
	//

	void postRawCountData(RawTrafficDataFilename rtfn,RawTrafficData rawData,boolean archive_replaced_file) throws Exception;

	/**
	 * The flag asks for the file being replaced to be archived and not just overwritten.
	 */
	void postRawCountData(RawTrafficDataFilename rtfn,File raw_file,boolean archive_replaced_file) throws Exception;

	//
	// GET RAW DATA
	//
	
	/**
	 * iterate all the file metadata (headers) for a project folder.
	 * returns map of filenames and exceptions
	 */
	Map<File,Throwable> iterateRawCountMetaData(RawTrafficDataHeaderReceiver receiver) throws Exception;
	
	/**
	 * iterate all the file metadata (headers) and associate data (raw data, vehicle categories) for a project folder.
	 * returns map of filenames and exceptions
	 */
	Map<File,Throwable> iterateRawCountAllData(RawTrafficDataHeaderReceiver receiver,boolean simplify_data,DoublePredicate interpreter) throws Exception;

	/**
	 * Gives the project centre, with a radius and how many files carried a coordinate.
	 */
	LatLongCoordinatePlusRadius getCentroid() throws Exception;
	
	CountFileSummary getSummary() throws Exception;

	/**
	 * The predicate is applied to each filename in turn.
	 */
	void iterateFilenames(Predicate<RawTrafficDataFilename> predicate) throws Exception;

	/**
	 * When loadFullData is false, a lighter load may be returned instead of the full data.
	 */
	RawTrafficDataPlusFilename getRawCountData(RawTrafficDataFilename rtfn,boolean loadFullData) throws Exception;

	void loadRawCountData(RawTrafficDataFilename rtfn,RawTrafficDataFileDecoderCallback callback) throws Exception;

	//
	// UPDATE RAW COUNT DATA
	//
	
	boolean hasBoundFile(final String boundName) throws Exception;

	File getBoundRawCountFile(final String boundName);

	/**
	 * Files moved to trash can later be found by bound name or by filename.
	 */
	boolean moveToTrash(final String boundName);

	List<TrashFile> getTrashVersions(RawTrafficDataFilename rtfn);

	TrashFile getTrashVersion(final String boundName);

	void changeTC(RawTrafficDataFilename rtfn,ClassifiedVehTypeDef tcDef) throws Exception;	
	
	/**
	 * Moves count files from one station ID to another and tells whether anything changed.
	 */
	boolean changeFileStationID(String oldStationID, String newStationID) throws Exception;

}
