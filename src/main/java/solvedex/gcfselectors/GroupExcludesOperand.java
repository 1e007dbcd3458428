/*
 * Rule that rejects a file whose station-label group name equals, ignoring case, any name in a set
 * of excluded names; files with no group name always pass.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.HashSet;

public class GroupExcludesOperand extends SelectorOperand {

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.group_exclude;
	}

	private final HashSet<String> excludedNames = new HashSet<>();

	@Override
	public void reset() {
		excludedNames.clear();
	}

	@Override
	public boolean isSet() {
		return excludedNames.size()>0;
	}

	public void copyFrom(GroupExcludesOperand groupExcludes) {
		reset();
		excludedNames.addAll(groupExcludes.excludedNames);
	}

	/**
	 * Names come back comma-separated in HashSet order, which need not match the order they were
	 * given in.
	 */
	@Override
	public String getValueAsString() {
		if (excludedNames.size() == 0)
			return null;
		StringBuilder result = new StringBuilder();
		for (String s : excludedNames) {
			if (result.length()>0)
				result.append(", ");
			result.append(s.trim());
		}
		return result.toString();
	}

	@Override
	protected void doSet(Object newValue) throws Exception {
		if (newValue == null)
			return;
		// Splits on commas, trims, lower-cases and adds to the names already held, dropping blank
		// pieces; for example "North, ,South" adds "north" and "south".
		String[] names = RawFmtUtils.split(newValue.toString(), ',');
		for (String n: names)
			if (n != null) {
				n = n.trim();
				if (n.length() > 0)
					excludedNames.add(n.toLowerCase());
			}
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		for (String s:excludedNames) {
			String groupName = file.data.header.S.SL.getStationLabel(StationLabelElementField.groupname);
			if (groupName != null)
				if (s.toLowerCase().equalsIgnoreCase(groupName))
					return false;
		}
		return true;
	}

}
