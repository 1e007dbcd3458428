/*
 * Supplies the list of numeric report IDs. The registry's released IDs come first, then its
 * unreleased IDs if the flag is set, then the local names not already present, in declaration
 * order.
 */
package solvedex.gcfreader.reports;

import solvedex.formats.reports.ReportFragmentIDRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class NumericReportIDFactory implements Supplier<List<String>> {
	/**
	 * Must be set before get() is called; it is read on each call.
	 */
	public boolean addUnreleasedReports = false;

	@Override
	public List<String> get() {
		ArrayList<String> result = new ArrayList<String>();
		for (String fragmentID : ReportFragmentIDRegistry.numeric.get()) result.add(fragmentID);
		
		if (addUnreleasedReports)
		{
			for (String fragmentID : ReportFragmentIDRegistry.numeric.getUnreleasedID()) result.add(fragmentID);
		}
		
		// Only local names are checked against what is already listed; duplicates coming from the
		// registry stay. The check scans the list once for each name.
		for (LocallyAddedReports r : LocallyAddedReports.values()) if (!result.contains(r.name())) result.add(r.name());
		
		return result;
	}

	/**
	 * Each constant's name() is used as the report ID itself, so renaming a constant changes the
	 * ID.
	 */
	enum LocallyAddedReports {
		motorized_hod,
		
		channel_avgnaxle_hod,
		channel_steermass5_date,
		channel_steermass6_date,
		channel_steermass5or6_date,
		
		detector_timing,
		detectorclusterqc_count_date,
		detector_count2axle_wbase,
		detector_count2axle_speed,
		detectorlockout_timing,
		detectorcluster_gaps,
		detector_countnaxle_axlespace,
		detector_occupancy_time,
		
		visits_vehicle,
		newvisits_date,

		cartruckqc_count2axle_channel,

		channel_2axlewbase_difference,

		dirto_count_heightcats,
		dirto_count_widthcats,
		dirto_frequencytime_motorized;
	}
}
