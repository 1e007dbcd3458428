/*
 * Holds the macro's choices with their defaults and derives from them the period, gcf URIs, output
 * file names and report keys. month counts January as 1, so calendar calls pass month-1. For year
 * 2019, month 3 and numberOfMonths 6, getTime is the start of 2019-03-01 and getEndTime the start
 * of 2019-09-01.
 */
package solvedex.filemanager.newproject.wimqc;

import solvedex.domod.PadZeroOperator;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.extensions.wellalin.GCFM_PAU_Encoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WIMQCUserInput implements ProjectMacroInputs, TimedObject
{
	WhatDataToGetEnum whatToGet;
	
	int year = 2019;
	int month = 1; // Jan eq 1
	int targetKg = 5600;
	int numberOfMonths = 6;
	String supplier = "nswwim";
	String groupName = "wim";
	File outDir;
	int numberOfAxlesInReport = 6;
	
	@Override public long getTime() 
	{ 
		return RawFmtUtils.newGregorianCalendar(this.year, this.month-1, 1, 0).getTimeInMillis(); 
	}
	
	/**
	 * Month 3 gives "2019-03".
	 */
	public String toYearMonth() { return this.year + "-" + PadZeroOperator.twodigits.apply(this.month); }
	
	public long getEndTime() 
	{
		GregorianCalendar result = RawFmtUtils.newGregorianCalendar(this.year, this.month-1, 1, 0);
		result.add(Calendar.MONTH, numberOfMonths);
		
		return result.getTimeInMillis();
	}
	
	public String toISOStartDate() { return RawFmtUtils.ISO8601_DATEONLY_format(getTime()); }
	public String toISOEndDate() { return RawFmtUtils.ISO8601_DATEONLY_format(getEndTime()); }
		
	public String getTitle() { return "QC " + groupName + " " + toYearMonth(); }
	
	/**
	 * All three keys carry numberOfAxlesInReport, so with 6 the steer key is
	 * "channel_steermass6_date".
	 */
	final String REPORT_STEERAVG_KEY() { return "channel_steermass" + this.numberOfAxlesInReport + "_date"; }
	final String REPORT_GVM_KEY() { return "channel_count" + this.numberOfAxlesInReport + "axleforsteertrend_mass"; }
	final String REPORT_COUNT_KEY() { return "channel_steermass" + this.numberOfAxlesInReport + "count_date"; }
	
	/**
	 * With the defaults this is the station list for group "wim" under the "nswwim" supplier.
	 */
	public String toStationGCUri() { return "gcf://" + this.supplier + ".supplier/index/group/" + this.groupName + "/station"; }
	
	public String toDataGCUri(String stationID) 
	{ 
		// The month is not zero-padded here, so March is "/2019/3", and the duration asked for is
		// numberOfMonths.
		return 
			"gcf://" + this.supplier + ".supplier/station/" + stationID + "/" + this.year + "/" + this.month + 
			"?uri_response_vv=true&uri_response_duration=" + this.numberOfMonths;
	}
	
	public String getDataFilename(String stationID) 
	{
		// Station "ST1" for 2019-03 gives "ST1_201903010000_1.txt".
		return stationID + "_" + this.year + PadZeroOperator.twodigits.apply(this.month) + "010000_1.txt";	
	}
	
	private final GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();
	
	/**
	 * Covers the whole period from getTime up to getEndTime.
	 */
	public String toPAU(long locid, int targetKg) 
	{
		return enc.toAdjustMasses(locid, targetKg, getTime(), getEndTime());
	}
	
	public String toPAUAdjustMasses(long locid, long date, int currentMassKg, int targetMassKg)
	{
		return enc.toScaleFactorAdjustMasses(locid, date, currentMassKg, targetMassKg);
	}
	
	public File getIndexHTML() { return new File(this.outDir, "index.html"); }
	
	public File getCSS() { return new File(this.outDir, "newproject_wimqc.css"); }
	
	/**
	 * All output paths hang off outDir, which must be set first; 2019-03 gives
	 * steer_weight_adjustments_2019_03.pau.txt.
	 */
	public File getIndexPAU() 
	{ 
		return new File
		(
			this.outDir, 
			"steer_weight_adjustments_" + this.year + "_" + PadZeroOperator.twodigits.apply(this.month) + ".pau.txt"
		);
	}
	
	/**
	 * The two flags choose which stages executeNoUI runs; the constant names are what the prompt
	 * offers and what valueOf parses back.
	 */
	public static enum WhatDataToGetEnum
	{
		files(true, false),
		reports(false, true),
		filesandreports(true, true);
		
		public final boolean getFiles;
		public final boolean getReports;
		
		WhatDataToGetEnum(boolean f, boolean r) 
		{ 
			this.getFiles = f;
			this.getReports = r;
		}
	}
}
