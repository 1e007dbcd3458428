/*
 * Stores each timeframe of the parent project as its own properties file, found by timeframe ID
 * through the parent's file index. A new timeframe gets its ID from the parent's key generator
 * before it is written, and an update rewrites only a timeframe whose file already exists.
 */
package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.TimeframeIO;
import solvedex.project.PsTimeframes;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class PsTimeframesImpl implements PsTimeframes {

	private final PsSingleProjectImpl parent;
	public PsTimeframesImpl(PsSingleProjectImpl p) {
		parent = p;
	}

	
	@Override
	public boolean deleteTimeFrame(long ID) throws Exception {
		File f = parent.getProjectIndex().getTimeframeFile(ID);

		return f.delete();
	}

	/**
	 * NO checking is done to ensure timeframe is not overlapping.
	 */
	@Override
	public long addTimeframe(Timeframe value) throws Exception {
		// Any ID the caller set is replaced, so each add writes a new file.
		value.ID = parent.keyGen.next();
		storeTimeframe(value);

		return value.ID;
	}
	/**
	 * 
	 * @param value has an ID.
	 * @throws Exception
	 */
	private void storeTimeframe(Timeframe value) throws Exception {
		File f = parent.getProjectIndex().getTimeframeFile(value.ID);
		// mkdir creates only the last folder, so the folder above it must already exist.
		f.getParentFile().mkdir();
		Properties p =TimeframeIO.toProperties(value);

		CopyUtils.storeProperties(p, f, null);
	}

	@Override
	public Timeframe getTimeframe(long ID) throws Exception {
		File f = parent.getProjectIndex().getTimeframeFile(ID);
		// An unknown ID gives null rather than an exception.
		if (!f.exists()) return null;
		return TimeframeIO.fromProperties(f);
	}

	@Override
	public boolean hasTimeframes() {
		return parent.getProjectIndex().getTimeframeFiles().length > 0;
	}

	@Override
	public List<Timeframe> getTimeframes() throws Exception {
		return TimeframeIO.fromFiles(parent.getProjectIndex().getTimeframeFiles());
	}

	@Override
	public boolean updateTimeframe(Timeframe value) throws Exception {
		File f = parent.getProjectIndex().getTimeframeFile(value.ID);

		// Returns false when the ID has no stored file, so updating never creates a timeframe.
		if (! f.exists()) return false;
		
		storeTimeframe(value);
		return true;
	}

	

}
