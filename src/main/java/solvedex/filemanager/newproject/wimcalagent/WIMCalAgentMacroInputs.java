/*
 * Collects the inputs for a WIM calibration run while a list of files is scanned through receive,
 * and later turns the chosen reference vehicles into objective-function options. Recording files
 * that have a vehicle tag file become run-file choices, and their non-empty tag sets are stored by
 * file name. Recording files without tags but with a vclass1 vehicle field become reference-file
 * choices. Reference vehicles are keyed by tag ID, and each run vehicle is attached to the
 * reference entry with the same tag.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WIMCalAgentMacroInputs implements ProjectMacroInputs, RawTrafficDataHeaderReceiver {

	File theRunFile;
	File theReferenceFile;
	Boolean useCars, useSemis;
	/**
	 * Keyed by tag ID; each entry's runs list collects the run-file vehicles that carry that tag.
	 */
	final Map<Integer, WIMVehicleDataObjectiveFunction.ReferenceVehicleData> referenceVehicles = new HashMap<>();
	
	protected List<RawTrafficDataFilename> selectRunFileOptions = new ArrayList<>();
	/**
	 * Keyed by the file name's string form; a file gets an entry only when its tag file loaded
	 * with at least one tag.
	 */
	protected Map<String, VehicleRecTags> selectRunFileTags = new HashMap<>();
	protected List<RawTrafficDataFilename> selectReferenceFileOptions = new ArrayList<>();
	
	WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions asOptions() {
		WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions result = new WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions();
		result.useCars = this.useCars;
		result.useSemis = this.useSemis;
		// Each reference vehicle is re-keyed by its own tag ID into passes, together with its
		// attached runs.
		for(WIMVehicleDataObjectiveFunction.ReferenceVehicleData vr : referenceVehicles.values()) {
			result.passes.put(vr.getTagID(), vr);
		}
		return result;
	}
	
	public void addReferenceVehicles(final Collection<VehicleRec> vehs) {
		for(VehicleRec vr : vehs) {
			WIMVehicleDataObjectiveFunction.ReferenceVehicleData d = new WIMVehicleDataObjectiveFunction.ReferenceVehicleData(vr);
			// A repeated tag ID replaces the earlier reference vehicle, and with it any runs
			// already attached to that entry.
			referenceVehicles.put(d.getTagID(), d);
		}
	}

	public void addRunFileVehicle(VehicleRec runV, int tagID) {
		// The tag is written onto the run vehicle before it is stored; tagID must already be a key
		// from addReferenceVehicles for the lookup to find an entry.
		VehicleRecTags.setTagID(tagID, runV);
		referenceVehicles.get(tagID).runs.add(runV);
	}
				
	@Override
	public boolean onStart(int numberOfFiles) {		
		// Scanning goes on only when at least one file is offered.
		return numberOfFiles > 0;
	}

	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
		// Files that do not record vehicles go into neither list.
		if(!file.header().VA.isRecording()) {
			// skip the file
		} else {
			if(file.getHasVehicleTags()) {
				// A tagged file is listed as a run option even when its tag file then fails to
				// load or is empty.
				selectRunFileOptions.add(file.fileName);
				// now load the tag file					
				{
					VehicleRecTags taggedVehicles = new VehicleRecTags();
					try {
						taggedVehicles.load(file.getVehicleRecTagFile());
						if(taggedVehicles.size() > 0) {
							selectRunFileTags.put(file.fileName.toString(), taggedVehicles);
						}
					} catch(Exception e) {}
				}							
			} else if (file.header().VV.contains(VehicleFieldsEnum.vclass1)) {
				selectReferenceFileOptions.add(file.fileName);
			}			
		}
		return ReceiveResponse.normal;
	}

}
