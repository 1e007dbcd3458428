/*
 * Serves a project's bound raw count files from its file index: it lists, reads, writes, renames,
 * deletes and trashes them. It also builds summaries and a centroid from them. Iteration comes in
 * two forms. One reads headers serially, with a per-file time limit. The other spreads the
 * size-sorted files round-robin over several CountDataLoadAndReceiveRunnable workers and polls
 * them. Both forms attach tag values from parent.tags() and feed a RawTrafficDataHeaderReceiver,
 * which can stop the run or switch to name-only reading. Writes first encode to a local temp file
 * and then replace the destination.
 */
package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TagValues;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.project.CountFileSummary;
import solvedex.project.LatLongCoordinatePlusRadius;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectFileTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.ps.ProjectFileIndex;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class PsProjectCountDataImpl implements PsProjectCountData {

	/**
	 * If loading a single file while iterating raw data takes longer than this (in millis), terminate the operation.
	 */
	public final long MAX_ITERATE_TIME;
	/** Number of loader threads used when iterating raw data in parallel. */
	public final int NUMBER_OF_THREADS;
	private final PsSingleProjectImpl parent;
	
	protected PsProjectCountDataImpl(PsSingleProjectImpl parent, long maxIterateTime, int numThreads) {
		 this.parent=parent;
		 this.MAX_ITERATE_TIME = maxIterateTime;
		 this.NUMBER_OF_THREADS = numThreads;
	}
	
	@Override
	public boolean removeBoundData(String localName) throws Exception {
		return parent.getProjectIndex().deleteBoundData(localName);
	}

	@Override
	public int removeAllBoundData() throws Exception {
		// Tags are cleared before any file is deleted, so a failure that follows still leaves the
		// tags empty.
		parent.tags().clearAll();
		List<File> failed = new ArrayList<>();
		int result = 0;
		final int NUMBER_OF_TRIES=3;
		// Makes up to three passes with 500 ms pauses between them. Each pass relists the bound
		// files, so only files still present are retried, and result adds up successful deletions
		// across all passes.
		for(int i=0;i<NUMBER_OF_TRIES;i++) {
			failed.clear();
			for(File f: listBoundRawData(parent.getProjectIndex()))
			{
				if(f.delete())
				{
					result++;
				}
				else
				{
					failed.add(f);
				}
			}
			if(failed.size()==0)
				break;
			Thread.sleep(500L);
		}
		if(failed.size()>0)
		{
			// Throws only when the third pass still fails. Files already deleted and the cleared
			// tags stay that way.
			throw new Exception("Failed to delete "+failed.size()+" file(s). Example: "+failed.get(0).getName());
		}
		return result;
	}
	
	@Override
	public void postRawCountData(RawTrafficDataFilename rtdfn, RawTrafficData data, boolean writeToBound ) throws Exception
	{		
		if(!writeToBound)
			return;
		
		ProjectFileIndex pfi = parent.getProjectIndex();
		File file = pfi.getBoundRawData(rtdfn.toString());
		
		boolean didWrite = false;
		// Replaces the bound file through a local temp file rather than encoding straight into it.
		didWrite = fastWriteDataAvoidNetworkDelays(file, data);
	}
	
	
	@Override
	public void postRawCountData(RawTrafficDataFilename rtdfn, File f, boolean writeToBound) throws Exception {
		if(!writeToBound)
			return;
		
		ProjectFileIndex pfi = parent.getProjectIndex();
		File file = pfi.getBoundRawData(rtdfn.toString());
		
		// Copies the given file's bytes as they are, with no decoding or re-encoding.
		CopyUtils.copy(f, file);
	}

	private File[] listBoundRawData(ProjectFileIndex pfi)
	{
		File[] files = pfi.listBoundRawData();
		// Treats a null listing as empty, so callers can always use length and loop over the
		// result.
		if(files==null)
			return new File[0];
		else
			return files;
	}

	/**
	 * Returns null if no bound files can be listed or the receiver declines to start.
	 * Once the receiver asks for the shortcut, the remaining files are read from their file names only.
	 */
	@Override
	public Map<File, Throwable> iterateRawCountMetaData(RawTrafficDataHeaderReceiver receiver) throws Exception
	{				
		ProjectFileIndex pfi = parent.getProjectIndex();
		File[] files = listBoundRawData(pfi);
		if(files.length==0)
			return null;
		// The receiver is told the number of listed entries, which can be more than the files
		// iterated, because sortBySize drops anything that is not a regular file.
		boolean shouldContinue = receiver.onStart(files.length);
		if(!shouldContinue) return null;
		return iterateRawCountDataNoBody(files,receiver);
	}
	
	@Override
	public Map<File, Throwable> iterateRawCountAllData(RawTrafficDataHeaderReceiver receiver, boolean LOAD_BODY, DoublePredicate testContinue) throws Exception
	{				
		ProjectFileIndex pfi = parent.getProjectIndex();
		File[] files = listBoundRawData(pfi);
		if(files.length==0)
			return null;
		boolean shouldContinue = receiver.onStart(files.length);
		if(!shouldContinue) return null;
		return iterateRawCountDataThreaded(files,LOAD_BODY,receiver,testContinue);
		
	}
	
	@Override
	public String toString() {
		return "PsProjectCountDataImpl"
				+"";
	}
	

	private Map<File, Throwable> iterateRawCountDataNoBody(File[] files, RawTrafficDataHeaderReceiver receiver)
			throws Exception {
		
		// The reading method is local to this call, so a shortcut request lasts only for the rest
		// of this iteration.
		MethodOfReading readingMethod = MethodOfReading.comprehensive;
		final boolean LOAD_BODY=false;
		HashMap<File, Throwable> errors = new HashMap<>();
		int count=0;
		long lastFileTimeTaken=0;
		PsProjectFileTags psTags = parent.tags();		
		List<File> allfiles = sortBySize(files);
		for(File rawFile : allfiles)	
		{	
					// Checks the time taken by the previous file before starting the next one. For
					// example, with MAX_ITERATE_TIME 5000, a file that took 6000 ms causes a throw
					// just before the following file. The last file is never checked, and the
					// errors gathered so far are not returned.
					if(lastFileTimeTaken>MAX_ITERATE_TIME)
					{
						throw new TooLongToLoadFileException(rawFile, count,lastFileTimeTaken);
					}
					
					count++;
					long timeStarted = System.currentTimeMillis();
					RawTrafficDataPlusFilenameAndTags data = null;
					try {
						data = readingMethod.loadFile(rawFile,LOAD_BODY);
					}
					catch(Exception e)
					{
						// A failed load skips the receiver for that file, but its time is still
						// measured and checked before the next file.
						errors.put(rawFile,e);
					}
					if(data!=null)
					{
						TagValues tagValues = psTags.getValues(data.fileName);
						File vehicleTagFile = psTags.getVehicleTagFile(data.fileName);
						data.addFileTagValues(tagValues,vehicleTagFile);
						
						RawTrafficDataHeaderReceiver.ReceiveResponse receiveResponse = receiver.receive(data);
						if(receiveResponse==RawTrafficDataHeaderReceiver.ReceiveResponse.exit)
						{
							return errors;
						}
						else if(receiveResponse==RawTrafficDataHeaderReceiver.ReceiveResponse.useshortcut) {
							readingMethod = MethodOfReading.shortcut;
						}
					}
					lastFileTimeTaken = System.currentTimeMillis()-timeStarted;
		}
		
		return errors;
	}
	
	private Map<File, Throwable> iterateRawCountDataThreaded(File[] files, boolean LOAD_BODY, RawTrafficDataHeaderReceiver receiver, DoublePredicate testContinue) throws Exception {
		
		HashMap<File, Throwable> errors = new HashMap<>();	
		PsProjectFileTags psTags = parent.tags();
		
		List<File> allfiles = sortBySize(files);
		
		// Creates one runnable per configured thread. Files are dealt to them before any thread
		// starts, because the runnables read rawFiles without locking.
		CountDataLoadAndReceiveRunnable[] loadAndReceiveThreads = new CountDataLoadAndReceiveRunnable[this.NUMBER_OF_THREADS];
		for(int i=0;i<loadAndReceiveThreads.length;i++) {
			loadAndReceiveThreads[i] = new CountDataLoadAndReceiveRunnable(psTags,receiver,LOAD_BODY,i);
		}
		
		{
			// Deals files round-robin in ascending size order. For example, 7 files and 3 threads
			// give thread 0 files 0, 3 and 6, thread 1 files 1 and 4, and thread 2 files 2 and 5.
			// Each worker therefore starts with its smallest file.
			int i = 0;
			for(File rawFile : allfiles){
				loadAndReceiveThreads[i].rawFiles.add(rawFile);
				i++;
				if(i==loadAndReceiveThreads.length) {
					i=0;
				}
			}
		}
		
		ThreadGroup tg = new ThreadGroup("GCFM LoadFiles");
		
		for(int t=0;t<loadAndReceiveThreads.length;t++) {
			// Runnables with no files are never started, so their completed stays -1 and the
			// poller leaves them out.
			if(loadAndReceiveThreads[t].rawFiles.size()>0) {
				Thread th = new Thread(tg,loadAndReceiveThreads[t],"GCFM LoadFile Thread "+t);
				th.start();
			}
		}
		
		// The calling thread polls every 1.5 s until no thread in the group is active. There is no
		// per-file time limit on this path.
		while(tg.activeCount()>0)
		{
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				// An interrupt of the caller is passed on to the workers, and polling continues
				// until they end.
				tg.interrupt();
			}
			int completed=0;
			for(int t=0;t<loadAndReceiveThreads.length;t++) {
				// Out of memory in any worker is rethrown on the calling thread, and the per-file
				// errors gathered so far are dropped.
				if(loadAndReceiveThreads[t].OutOfMemory) {
					tg.interrupt();
					throw new OutOfMemoryError();
				}
				if(loadAndReceiveThreads[t].completed>-1) {
					completed+=loadAndReceiveThreads[t].completed;
				}
			}
			// Progress is files completed divided by files assigned. For example, 30 of 120 gives
			// 0.25. When the predicate rejects it, every worker is told to stop after its current
			// file, and the loop waits for them to end.
			if(testContinue!=null && !testContinue.test(((double)completed)/allfiles.size())) {
				for(int t=0;t<loadAndReceiveThreads.length;t++) {
					loadAndReceiveThreads[t].stop();
				}
				tg.interrupt();
			}
		}
	
		for(int t=0;t<loadAndReceiveThreads.length;t++) {
			// Each file was dealt to exactly one runnable, so the keys never collide when the maps
			// are merged.
			errors.putAll(loadAndReceiveThreads[t].errors);
		}
		
		return errors;
	}
	
	/**
	 * Keeps only regular files, then sorts them by length, smallest first.
	 */
	private List<File> sortBySize(File[] inputsNeverNull) {
		ArrayList<File> result = new ArrayList<>();
		for(File f:inputsNeverNull) {
			if(f.isFile()) {
				result.add(f);
			}
		}
		Collections.sort(result, new SortBySize());
		return result;
	}


	static class SortBySize implements Comparator<File> {

		@Override
		public int compare(File o1, File o2) {
			// Long.compare orders the lengths without subtracting them. Collections.sort is
			// stable, so files of equal size keep their listing order.
			return Long.compare(o1.length(),o2.length());
		}
	}
	
	/**
	 * Replaces the vehicle classification; refuses if the file already has observations or tallies.
	 */
	@Override
	public void changeTC(RawTrafficDataFilename rawFileName, ClassifiedVehTypeDef newTC) throws Exception {
		File rawDataFile = parent.getProjectIndex().getBoundRawData(rawFileName.toString());
		
		RawTrafficData srcData;
		// The body is loaded so that observations and tallies can be counted before the
		// classification is changed.
		srcData = RawTrafficDataFileTXTDecoder.loadFromFile(rawDataFile,true);
		
		if(srcData.numberOfObservations()>0 || srcData.numberOfTallies()>0) {
			RawFmtUtils.throwException("changetc", "This file has data", rawFileName);
		}
		
		// The new classification is copied into the header, and the whole file is then re-encoded
		// in place.
		srcData.header.T.TC.copyFrom(newTC);
		
		fastWriteDataAvoidNetworkDelays(rawDataFile,srcData);
	}
	
	/**
	 * Does nothing if there is already a file at the new location.
	 */
	@Override
	public boolean changeFileStationID(String fileName, String toStationID) throws Exception {

		ProjectFileIndex pfi = parent.getProjectIndex();
		File currentFile = pfi.getBoundRawData(fileName);
		
		// The new name is the current name with only its station ID replaced.
		RawTrafficDataFilename newFile_Pending = new RawTrafficDataFilename(fileName);
		newFile_Pending.setStationID(toStationID);
		
		File destFile = new File(currentFile.getParentFile(), newFile_Pending.toString());
		if(destFile.exists()) return false;

		RawTrafficData srcData;
		srcData = RawTrafficDataFileTXTDecoder.loadFromFile(currentFile,true);
		
		// When the header carries a station ID, the contents must be rewritten to match the new
		// one. When it does not, a plain rename is enough.
		if(srcData.header.S.SI.isSet())
		{
			srcData.header.S.SI.set(newFile_Pending.getStationID());
			
			try {
				fastWriteDataAvoidNetworkDelays(destFile,srcData);
			} catch (Exception e) {
				// Removes any partial destination so that a retry does not hit the existence check
				// above.
				destFile.delete();
				throw e;
			}
			
			// Tags move to the new name before the old file is deleted. A false return therefore
			// means only that the old file remained; the new file and its tags already exist.
			parent.tags().rename(new RawTrafficDataFilename(currentFile.getName()),new RawTrafficDataFilename(destFile.getName()));
			return currentFile.delete();
		}
		else
		{
			boolean didRename=currentFile.renameTo(destFile);
			if(didRename) {
				parent.tags().rename(new RawTrafficDataFilename(currentFile.getName()),new RawTrafficDataFilename(destFile.getName()));
			}
			return didRename;
		}
	}
	
	
	/**
	 * comprehensive decodes the file, with or without its body. shortcut builds the result from
	 * the File alone, reads no contents and ignores loadBody.
	 */
	enum MethodOfReading {
		comprehensive {
			@Override
			public RawTrafficDataPlusFilenameAndTags loadFile(File rawFile,boolean loadBody) throws Exception {
				RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile,loadBody);					
				return new RawTrafficDataPlusFilenameAndTags(rtd,rawFile);
			}	
		} ,
		shortcut {
			@Override
			public RawTrafficDataPlusFilenameAndTags loadFile(File rawFile, boolean loadBody) throws Exception {
				RawTrafficDataPlusFilenameAndTags result = new RawTrafficDataPlusFilenameAndTags(rawFile);
				return result;
			};
		} ;
		
		public abstract RawTrafficDataPlusFilenameAndTags loadFile(File rawFile, boolean loadBody) throws Exception;
	}

	@Override
	public LatLongCoordinatePlusRadius getCentroid() throws Exception {
		
		// With no files, or no coordinates at all, the result keeps its defaults and its counters
		// stay at zero.
		LatLongCoordinatePlusRadius result = new LatLongCoordinatePlusRadius();
		
		ProjectFileIndex pfi = parent.getProjectIndex();
		File[] files = listBoundRawData(pfi);
		if(files.length==0) {
			return result;
		}
		
		ArrayList<LatLongCoordinate> points = new ArrayList<>();
		for(File rawFile : files)
		{
			try {
				// Only headers are read. Files that fail to decode are skipped silently and are
				// not counted in filesTotal.
				RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false);
				result.filesTotal++;
				if(rtd.header.S.SG.point.isSet()) {
					result.filesWithCoordinate++;
					points.add(rtd.header.S.SG.point);
				}
			} catch (Exception e) {
			}
		}
		
		if(points.size()==0) {
			return result;
		}
		else
		{
			// The radius is measured from this centroid to the farthest set point.
			LatLongCoordinate coord = StationShape.getCentroid(points);
			result.setFrom(coord);
			result.radiusKm = computeRadiusKm(points, coord);
			return result;
		}
		
	}
	
	private double computeRadiusKm(List<LatLongCoordinate> points, LatLongCoordinate centroid) {
		if(!centroid.isSet())
			return 0;
		
		double maxM=0;
		for(LatLongCoordinate p:points) {
			if(p.isSet())
			{
				// Distances are summed in metres and converted to kilometres on return. For
				// example, a farthest point 2500 m away gives 2.5.
				double radM = CoordinateObjectComputation.getGreatCircleDistance(p.getLatitude(), p.getLongitude(),
						centroid.getLatitude(), centroid.getLongitude());
				if(radM>maxM)
					maxM=radM;
			}
		}
		
		return maxM/1000.;
	}

	@Override
	public CountFileSummary getSummary() throws Exception {

		ProjectFileIndex pfi = parent.getProjectIndex();
		CountFileSummary result = new CountFileSummary(pfi.projectID);
		HashSet<String> stationIDs = new HashSet<>();
		
		File[] files = listBoundRawData(pfi);
		if(files.length==0)
			return result;

		long earliestTime = Long.MAX_VALUE;
		RawTrafficDataFilename earliestFileName = null;
		File earliestFile = null;
		
		for(File rawFile : files)
		{
			try {
				// Summary data comes from file names only. A name that cannot be parsed drops that
				// file from every count.
				RawTrafficDataFilename rtfn = new RawTrafficDataFilename(rawFile.getName());
				// Station IDs are compared in upper case, so names with "ab1" and "AB1" count as
				// one station.
				stationIDs.add(rtfn.getStationID().toUpperCase());
				result.add(rawFile, rtfn);
				// Timeless files are counted but can never be chosen as the earliest file.
				if(!rtfn.isTimeless()) {
					long fileTime = rtfn.getStartDate().getTimeInMillis();
					// The first dated file seeds the search. After that only a strictly earlier
					// start replaces it, so ties keep the file listed first.
					if(earliestFileName==null) {
						earliestFileName =rtfn;
						earliestFile = rawFile;
						earliestTime = fileTime;
					}
					else if(fileTime<earliestTime) {
						earliestFileName =rtfn;
						earliestFile = rawFile;
						earliestTime = fileTime;
					}
				}
			} catch (Exception e) {
			}
		}
		
		if(earliestFile!=null)
		{
			// Only the earliest file is opened, and only its header is read. A decode failure here
			// propagates to the caller.
			RawTrafficData earliestFileData = RawTrafficDataFileTXTDecoder.loadFromFile(earliestFile, false);
			result.earliestFile = new RawTrafficDataPlusFilenameAndTags(earliestFileData, earliestFile);
		}
		
		result.numberOfStations = stationIDs.size();

		
		return result;
	}

	@Override
	public void iterateFilenames(Predicate<RawTrafficDataFilename> receiver)
			throws Exception {
		File[] files = listBoundRawData(parent.getProjectIndex());
		for(File f:files)
		{
			try {
				RawTrafficDataFilename fileName = new RawTrafficDataFilename(f.getName());
				// A false from the receiver ends the loop. Files whose names cannot be parsed are
				// skipped without calling it.
				if(!receiver.test(fileName))
					break;	//if the receiver wants to, it can stop our loop
			} catch (Exception e) {
				//skip malformed filenames
			}
		}
		
	}

	@Override
	public RawTrafficDataPlusFilename getRawCountData(RawTrafficDataFilename rawFileName, boolean loadBody) throws Exception
	{
		File rawDataFile = parent.getProjectIndex().getBoundRawData(rawFileName.toString());
		RawTrafficData gcRawFile = RawTrafficDataFileTXTDecoder.loadFromFile(rawDataFile,loadBody);					
		RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename(gcRawFile,rawFileName);
		// fileSize is the length on disk of the bound file, not a size derived from the decoded
		// data.
		result.fileSize = rawDataFile.length();
		return result;
	}

	@Override
	public void loadRawCountData(RawTrafficDataFilename rawFileName, RawTrafficDataFileDecoderCallback receiver)
			throws Exception {
		File rawDataFile = parent.getProjectIndex().getBoundRawData(rawFileName.toString());
		RawTrafficDataFileTXTAsyncDecoder d = new RawTrafficDataFileTXTAsyncDecoder(receiver);
		// Records are delivered to the callback as the file is decoded rather than gathered into
		// one object.
		d.load(rawDataFile);
	}
	
	@Override
	public boolean hasBoundFile(String fileName) throws Exception {
		File rawDataFile = parent.getProjectIndex().getBoundRawData(fileName);
		// An empty file counts as absent, which matches getBoundRawCountFile.
		return rawDataFile.exists() && rawDataFile.length()>0;
	}
	
	@Override
	public File getBoundRawCountFile(String fileName) {
		File rawDataFile = parent.getProjectIndex().getBoundRawData(fileName);
		if(rawDataFile.exists() && rawDataFile.length()>0)
			return rawDataFile;
		else return null;
	}
	
	
	@Override
	public boolean moveToTrash(String originalFileName) {
		File rawDataFile = parent.getProjectIndex().getBoundRawData(originalFileName);
		// The trash index supplies the next free version slot for this name. The move is a single
		// rename, and its result is returned.
		TrashFile trashFile = parent.getProjectIndex().getTrash().next(originalFileName);
		
		return rawDataFile.renameTo( trashFile.getSrc() );
	}
	
	
	public boolean moveFromTrash(String versionName) {
		TrashFile version = parent.getProjectIndex().getTrash().getFile(versionName);
		if(!version.exists())
			return false;
		
		File rawDataFile = parent.getProjectIndex().getBoundRawData(version.originalName);
		
		// Whatever bound file currently has the original name is deleted first, so that the trash
		// version can take its place.
		rawDataFile.delete();
		boolean didMove = version.renameTo(rawDataFile);
		if(!didMove)
			return false;
		
		//delete the later trash versions of this file
		for(int i=0;i<100;i++) {
			version.inc();
			parent.getProjectIndex().getTrash().getFile(version.toString()).delete();
		}
		
		return didMove;
	}
	
	@Override
	public List<TrashFile> getTrashVersions(RawTrafficDataFilename rawFileName) {
		// A null name returns every trash entry instead of one file's versions.
		if(rawFileName!=null)
			return parent.getProjectIndex().getTrash().getVersions(rawFileName.toString());
		else
			return parent.getProjectIndex().getTrash().getAll();
	}

	@Override
	public TrashFile getTrashVersion(String versionName) {
		return parent.getProjectIndex().getTrash().getFile(versionName);
	}
	
	private boolean fastWriteDataAvoidNetworkDelays(File destination, RawTrafficData data) throws Exception {
		
		// All encoding writes go to a local temp file. The destination itself is touched only by
		// one delete and one rename, and the method returns whether that rename succeeded.
		File localTempFile = File.createTempFile("gcfm", ".txt");
		try {
			RawTrafficDataFileTXTEncoder.writeData(localTempFile, data);
			destination.delete();
			return localTempFile.renameTo(destination);
		}
		catch(Exception ee) {
			// The temp file is removed only when encoding throws. After a rename that returns
			// false, it is left in place.
			localTempFile.delete();
			throw ee;
		}
	}

}
