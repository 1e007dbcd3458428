/*
 * Regional defaults for units, driving side, work-day scheme and header preset, each a public
 * field with its starting value.
 */
package solvedex.gcfreader.config;

import solvedex.domod.WorkDay;

public class NationalConventions {
	public boolean unitsPreferMetric = true;
	public boolean driveRightOrLeft = true;
	public WorkDay workday = WorkDay.WesternWorld;

	public HeaderSetupEnum headerDefaults = HeaderSetupEnum.au;
}
