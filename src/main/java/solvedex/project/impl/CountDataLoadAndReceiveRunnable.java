/*
 * Loads one worker thread's share of raw count files and hands each one, with its tag values and
 * vehicle tag file attached, to a receiver that other workers share. The owner fills rawFiles
 * before the thread starts. While the thread runs, the owner reads completed, OutOfMemory and
 * errors to track progress. stop() only sets a flag, and run checks it between files.
 */
package solvedex.project.impl;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TagValues;
import solvedex.project.PsProjectFileTags;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountDataLoadAndReceiveRunnable implements Runnable {

	final List<File> rawFiles;
	final long timeStarted;

	final PsProjectFileTags psTags;
	/**
	 * Each runnable starts reading files in full and switches to the shortcut only when its own
	 * receiver call returns useshortcut. Other runnables keep their own setting.
	 */
	PsProjectCountDataImpl.MethodOfReading readingMethod = PsProjectCountDataImpl.MethodOfReading.comprehensive;
	private final RawTrafficDataHeaderReceiver receiver;
	private final boolean loadBody;
	/**
	 * Holds per-file failures other than OutOfMemoryError, keyed by the file that failed. The
	 * owner merges these maps after all threads end.
	 */
	final Map<File, Throwable> errors;
	/**
	 * Stays at -1 until run begins, and pollers skip that value. After that it counts files whose
	 * exec returned normally, so files that threw are not counted.
	 */
	int completed;
	boolean OutOfMemory;
	boolean userCancel;
	int threadIndex;
	
	protected CountDataLoadAndReceiveRunnable(PsProjectFileTags tags, RawTrafficDataHeaderReceiver receiver, boolean loadBody, int threadIndex)
	{
		 this.rawFiles = new ArrayList<>();
		 this.errors = new HashMap<>();
		 this.completed=-1;
		 this.OutOfMemory=false;
		 this.userCancel=false;
		 this.timeStarted=System.currentTimeMillis();
		 this.psTags = tags;
		 this.receiver = receiver;
		 this.loadBody= loadBody;
		 this.threadIndex = threadIndex;
	}
	
	public long getTimeTaken() {
		return System.currentTimeMillis() - timeStarted;
	}
	
	@Override
	public void run(){
		completed=0;
		OutOfMemory=false;
		userCancel=false;
		for(File rawFile : rawFiles) {
			try {
				boolean doContinue = exec(rawFile);
				completed++;
				// Cancellation takes effect only after the current file has been loaded and
				// received, so a file already being read always finishes.
				if(!doContinue || userCancel)
				{
					return;
				}
			}
			catch(OutOfMemoryError oome) {
				OutOfMemory=true;
				return;
			}
			catch(Throwable e) {
				errors.put(rawFile,e);
			}
		}
	}
	
	public void stop()
	{
		this.userCancel=true;
	}

	public boolean exec(File rawFile) throws Exception {
		
		RawTrafficDataPlusFilenameAndTags data = readingMethod.loadFile(rawFile,loadBody);
		TagValues tagValues = psTags.getValues(data.fileName);
		File vehicleTagFile = psTags.getVehicleTagFile(data.fileName);
		data.addFileTagValues(tagValues,vehicleTagFile);
		
		RawTrafficDataHeaderReceiver.ReceiveResponse receiveResponse = receiver.receive(data);
		if(receiveResponse==RawTrafficDataHeaderReceiver.ReceiveResponse.exit)
		{
			return false;
		}
		else if(receiveResponse==RawTrafficDataHeaderReceiver.ReceiveResponse.useshortcut) {
			// After the switch, later files in this batch are built from the file alone, without
			// reading their contents.
			this.readingMethod = PsProjectCountDataImpl.MethodOfReading.shortcut;
		}
		return true;
	}

}
