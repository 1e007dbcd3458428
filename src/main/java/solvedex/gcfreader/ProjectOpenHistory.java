package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectOpenHistory {
	
	
	final private File historyFile;

	protected ProjectOpenHistory(File file) {
		this.historyFile =  file;
	}
	
	public void addRecent(long projectID) {
		
		try {
			String pid = Long.toString(projectID);
			
			// The file holds ids oldest first; the last line is the most recent.
			List<String> ids = historyFile.exists() ? CopyUtils.loadStrings(historyFile) : new ArrayList<>();
			
			//  Remove if alreayd added.
			int toRemove = ids.indexOf(pid);
			
			// A repeat open moves the id to the end rather than storing it twice.
			if (toRemove > -1) {
				ids.remove(toRemove);
			}
			
			ids.add(pid);
			
			
			//  Keep the last 5
			if (ids.size() > 5) {
				// Only one entry is removed, which is enough because the list grows by at most one
				// per call, keeping at most 5.
				ids.remove(0);
			}
			
			//  Store it.
			CopyUtils.storeStrings(ids, historyFile);
			
			
		}
		catch (Exception exIgnored) {
			
			
		}
		
	}
	
	
	/**
	 * @return Return the last opened item.
	 */
	public long getLast() {
		if (! historyFile.exists()) {
			// 0 means no history, whether the file is missing, empty or unreadable.
			return 0;
		}

		
		try {

			List<String> ids = CopyUtils.loadStrings(historyFile);
			if (ids.size() == 0) {
				return 0;
			}
			return Long.parseLong(ids.get(ids.size() - 1));
		}
		catch (Exception exIgnored) {
			return 0;
		}
	}
	




	/**
	 * Get the last opened item, then pop it from the stack.
	 * 
	 * @return Return the last opened item.
	 */
	public long popLast() {
		if (! historyFile.exists()) {
			return 0;
		}

		
		try {
			List<String> ids = CopyUtils.loadStrings(historyFile);
			if (ids.size() == 0) {
				return 0;
			}
			
			long result = Long.parseLong(ids.get(ids.size() - 1));
			
			
			// The popped id is removed from the file, so the next call returns the one opened
			// before it.
			ids.remove(ids.size() - 1);
			
			//  Store it.
			CopyUtils.storeStrings(ids, historyFile);

			return result;
			
			
		}
		catch (Exception exIgnored) {
			return 0;
		}	
		
		
		
	}

}
