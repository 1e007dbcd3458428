/*
 * Saves and loads Timeframes as properties under the keys start, end and label, and recognizes the
 * zip names of timeframe archives. Each fromFiles variant loads every regular file and returns the
 * timeframes sorted in their natural order.
 */
package solvedex.domod;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

public class TimeframeIO {
	public static Properties toProperties(Timeframe value) {	
		Properties p = new Properties();
		p.setProperty("start", Long.toString(value.getStartTime()));
		p.setProperty("end", Long.toString(value.getEndTime()));
		if (value.label != null)  p.setProperty("label", value.label);
		return p;
	}

	public static Timeframe fromProperties(File f) throws IOException {
		Properties p = CopyUtils.loadProperties(f);
		
		Timeframe result = new Timeframe();
		final int pos = f.getName().indexOf('.');
		// The ID is the number before the first dot of the file name, e.g. 42.properties gives 42.
		// A name without a dot, or with a non-numeric prefix, throws.
		result.ID = Long.parseLong( f.getName().substring(0, pos) );
		result.set( Long.parseLong(p.getProperty("start")), Long.parseLong(p.getProperty("end")) );
		result.label = p.getProperty("label");
		return result;
	}
	public static List<Timeframe> fromFiles(File [] files) throws IOException {	
		ArrayList<Timeframe> result = new ArrayList<>();
		for (File propFile : files) {
			if (! propFile.isFile())  continue;  
			// Files that fail to load are skipped here, whereas the Iterable overload lets the
			// exception propagate.
			try {
				Timeframe tf = fromProperties(propFile);
				result.add(tf);
			} catch (Exception e) {
				// Ignore invalid files
			}
		}
		Collections.sort(result);
		return result;
	}
	public static List<Timeframe> fromFiles(Iterable<File> files) throws IOException {	
		ArrayList<Timeframe> result = new ArrayList<>();
		for (File propFile : files) {
			if (! propFile.isFile())  continue;  
			Timeframe tf = fromProperties(propFile);
			result.add(tf);				
		}
		Collections.sort(result);
		return result;
	}
	
	public static boolean isZipFilename(String name) {		
		TFZipFilename tfName = new TFZipFilename(); 
		return tfName.test(name);
	}
	
	public static class TFZipFilename implements Predicate<String> {
		@Override
		public boolean test(String name) {
			if (name == null)  return false;
			// Only the prefix and suffix are checked, so any name built by toString(index) passes.
			if (! name.startsWith("gcfm_timeframes."))  return false;
			if (! name.endsWith(".zip"))  return false;
			return true;
		}
		public String toString(int index) {		
			return "gcfm_timeframes." + index + ".zip";
		}
	};
}
