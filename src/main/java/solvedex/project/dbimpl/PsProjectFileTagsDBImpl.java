/*
 * Implements the PsProjectFileTags contract with bodies that keep no state and do no work: lookups
 * return fixed values (null for tag values, tag information, the timeframe function and the
 * vehicle tag file; false for rename and hasTimeframes; zero for clear), and the setters, clearAll
 * and the timeframe add and remove methods return without effect.
 */
package solvedex.project.dbimpl;

import solvedex.domod.TagInformation;
import solvedex.domod.TagValues;
import solvedex.project.PsProjectFileTags;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * FUTURE class.
 *
 */
public class PsProjectFileTagsDBImpl implements PsProjectFileTags {

	@Override
	public TagValues getValues(RawTrafficDataFilename fileName) throws Exception {
		return null;
	}

	@Override
	public void clearAll() throws Exception {
	}

	@Override
	public boolean rename(RawTrafficDataFilename aFrom, RawTrafficDataFilename aTo) throws Exception {
		return false;
	}

	@Override
	public void setInformation(int aTag, String aInfo) {
	}

	@Override
	public void setValue(RawTrafficDataFilename aFileName, int aTag, boolean aOn, String aField) throws Exception {
	}

	@Override
	public int clear(RawTrafficDataFilename aFileName, boolean aExterior, boolean aInterior) throws Exception {
		// Reports zero cleared entries whichever of the exterior and interior flags are set.
		return 0;
	}

	@Override
	public TagInformation getInformation(int aVehicleTag) {
		return null;
	}

	@Override
	public boolean hasTimeframes(RawTrafficDataFilename aFile) {
		return false;
	}

	@Override
	public List<Timeframe> getTimeframes(RawTrafficDataFilename aFile) throws Exception {
		// Unlike the other lookups this returns a new empty ArrayList on each call rather than
		// null, so callers can iterate it or add to it directly.
		return new ArrayList<>();
	}

	@Override
	public void addTimeframe(RawTrafficDataFilename aFile, long aFrom, long aTo) throws Exception {
	}

	@Override
	public void removeTimeframe(RawTrafficDataFilename aFile, int aVehicleCountRecID) throws Exception {
	}

	@Override
	public Function<RawTrafficDataFilename, List<Timeframe>> getTimeframeFunction() {
		return null;
	}

	@Override
	public File getVehicleTagFile(RawTrafficDataFilename aFile) throws Exception {
		return null;
	}
    
}
