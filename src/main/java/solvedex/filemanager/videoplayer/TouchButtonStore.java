/*
 * Keeps each camera's touch buttons as files named by button ID plus .json in a buttons directory
 * found through the project the supplier returns. New buttons take an ID from a counter seeded
 * with the clock when the store is created, are placed as rectangles and written at once.
 * storeTouchButton overwrites the file for an existing ID. Reading lists the .json files and
 * parses each with TouchButtonDefIO, and changeCameraID moves a camera's files into another
 * camera's directory.
 */
package solvedex.filemanager.videoplayer;

import solvedex.filemanager.GCFileManagerCurrentProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stores touch button definitions as json files, one file per button, in the buttons directory of a camera.
 *
 */
public class TouchButtonStore 
{
	/**
	 * Incremented for each new button, so IDs from one store instance are distinct; each ID also
	 * names its file.
	 */
	private long NEXT_BUTTON_ID = System.currentTimeMillis();

	
	private final TouchButtonDefIO io = new TouchButtonDefIO();
	
	private final Supplier<GCFileManagerCurrentProject> getter;
	
	
	public TouchButtonStore(Supplier<GCFileManagerCurrentProject> parent) {
		getter = parent;
	}
	
	private File getButtonsDir(String cameraID) {
		return getter.get().getKeyFiles().getVideoCameraButtonsDir(cameraID);
	}
	
	/**
	 * Returns null when the project gives no buttons directory and an empty list when the
	 * directory does not exist yet; callers treat null as no directory.
	 */
	private List<File> getButtonFiles(String cameraID) {
		List<File> result = new ArrayList<>();
		
		File buttonsDir = getButtonsDir(cameraID);
		if (buttonsDir==null) return null;
		if (buttonsDir.exists()) {
			for (File f : buttonsDir.listFiles()) {
				if (f.getName().endsWith(".json")) result.add(f);
			}
		}
		return result;
	}
	
	
	private File getButtonFile(String cameraID, long buttonID) {
		File buttonsDir = getButtonsDir(cameraID);
		return new File(buttonsDir, buttonID + ".json");
	}
	
	/**
	 * Counts only files whose delete succeeded.
	 */
	public int  clearTouchButtons(String cameraID)  throws Exception {
		int result = 0;
		List<File> files = getButtonFiles(cameraID);
		if (files==null) return result;
		for (File btnFile : files) {
			if (btnFile.delete()) result++;
		}
		return result;
	}
	
	public TouchButtonDef newTouchButton(String cameraID, int channelID)  throws Exception {
		// Places the default 40 by 20 green button at a random spot 30 to 280 pixels in from each
		// axis.
		double randX = 30 + (Math.random() * 250);
		double randY = 30 + (Math.random() * 250);		
		return newTouchButton(cameraID, channelID, randX, randY, 40, 20, "green", null);
	}


	public TouchButtonDef newTouchButton(String cameraID, int channelID, double leftPx, double topPx, int widthPX, int heightPX, String color, String label)  throws Exception {
		long buttonID = NEXT_BUTTON_ID++;
		// createFromRectangle takes top before left, hence the swapped order; both coordinates are
		// truncated to int.
		TouchButtonDef button = TouchButtonDef.createFromRectangle(buttonID, channelID, (int)topPx, (int)leftPx, widthPX, heightPX);
		button.color = color; 
		button.label = label;
		File f = getButtonFile(cameraID, buttonID);		
		io.write(f, button);
		return button;
	}
	
	public void storeTouchButton(String cameraID, TouchButtonDef button)  throws Exception {
		File f = getButtonFile(cameraID, button.buttonID);		
		io.write(f, button);
	}
	

	/**
	 * Moves every file in the old directory, not only .json ones, and counts each rename attempt;
	 * nothing moves when the old directory is missing.
	 */
	public int changeCameraID(String from, String to) {
		int result = 0;
		File buttonsDirOld = getButtonsDir(from);
		if (buttonsDirOld==null) return result;
		if (!buttonsDirOld.exists()) return result;
		File buttonsDirNew = getButtonsDir(to);
		buttonsDirNew.mkdir();
		
		for (File f1 : buttonsDirOld.listFiles()) { 
			File f2 = new File(buttonsDirNew, f1.getName());
			f1.renameTo(f2);
			result++;
		}
		
		return result; 
	}

	/**
	 * Returns null if the camera has no buttons directory.
	 */
	public TouchButtonDefList getTouchButtons(String cameraID) throws Exception {
		List<File> files = getButtonFiles(cameraID);
		if (files==null) return null;
		TouchButtonDefList result = new TouchButtonDefList();
		for (File f : files) {
			// A file that fails to parse stops the whole load with its exception.
			TouchButtonDef buttonDef = io.parse(f);
			result.add(buttonDef);
		}
		return result;
	}
	
	public TouchButtonDef getTouchButton(String cameraID, long buttonID) throws Exception {
		File f = getButtonFile(cameraID, buttonID);
		return io.parse(f);
	}
	
	/**
	 * Returns an empty list rather than null when there is no buttons directory.
	 */
	public List<String> getTouchButtonIDs(String cameraID) throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		TouchButtonDefList defs = getTouchButtons(cameraID);
		if (defs==null) return result;
		for (TouchButtonDef d : defs) {
			result.add(Long.toString(d.buttonID));
		}
		return result;
	}

	
	/**
	 * The callback receives the same list that is returned, which is null when there is no buttons
	 * directory.
	 */
	public TouchButtonDefList loadTouchButtons(String cameraID, Consumer<List<TouchButtonDef>> callback) throws Exception {
		TouchButtonDefList result = getTouchButtons(cameraID);
		callback.accept(result);	
		return result;
	}
	

}
