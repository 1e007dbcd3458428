/*
 * Collects the settings that shape an intersection export: start rows for each sheet block, filter
 * arrays, column sizes, image scales, toggles for totals and summaries, date formats, cell styles
 * and label strings. getRoadStartLegCol and getCrossingStartLegCol turn a movement or crossing
 * index into a sheet column, using the used class counts from a DataLayout. The style fields stay
 * null until initStyles runs against a sheet. Image lookups resolve under contentDir.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.domod.ImageFileEnum;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class GCIntersection_PresentationLayout
{
	public static class PresentationRows
	{
		/**
		 * Row indexes where the title block, summary, peak hour and data blocks start; the gaps
		 * between these starts are 9, 5 and 7 rows.
		 */
		public int
				startTitleBlock = 2,
				startSummary = 11,
				startPeakHour = 16,
				startData = 23;
	}

	public String CRM = null;

	public ChannelDirEnum colStartDir = ChannelDirEnum.n;

	protected File contentDir = null;


	/**
	 * All filters are empty by default, so no classes or directions are filtered unless these
	 * arrays are set.
	 */
	public int[] filterRoadClasses = {}, filterCrossingClasses = {};
	public int[] filterRoadDirs = {};

	/** add a summary row after the AM time rows */
	public boolean addTimeSummaries = true;

	public int firstCol = 1;
	public int firstColWidth = 20;
	public int dataColWidth = 7;

	public int TitleBlockDataColSpan = 7;
	public double cameraImageScale = 0.5;
	public double schematicImageScale = 0.0;
	public double mapImageScale = 0.0;
	public int firstRowHeight = 54;
	public int thickRowHeight = 21;

	public final PresentationRows rows = new PresentationRows();

	/**
	 * Data starts one column after the label column; with firstCol at 1, that is column 2.
	 */
	public int startDataCol() {return firstCol+1;}
	public boolean driveRightOrLeft = false;
	public boolean showRoadTotals = true,
			showCrossingTotals=true;

	/**
	 * Station images are looked up in a subfolder named by station ID under contentDir. While
	 * contentDir is null, File treats the child path as relative.
	 */
	public File getStationImage(String stationID, String imgFilenameNoExt)
	{
		return ImageFileEnum.find(new File(contentDir,stationID), imgFilenameNoExt );
	}
	public File getProjectImage(String imgFilenameNoExt){
		return ImageFileEnum.find(contentDir, imgFilenameNoExt);
	}

	/**
	 * Example: 5 used road classes with totals give 6 columns per movement, so movement 2 starts
	 * at 2 + 2 × 6 = 14. This matches DataLayout.colsPerMovement.
	 */
	public int getRoadStartLegCol(int outerCol, DataLayout layout){
		int colsInInnerGrouping = layout.roadClassSelectors.getUsed().size();
		if(showRoadTotals) colsInInnerGrouping++;
		return startDataCol() + outerCol* colsInInnerGrouping;
	}

	/**
	 * Same arithmetic with crossing classes and showCrossingTotals; for example, 2 used classes
	 * without totals place crossing 3 at 2 + 3 × 2 = 8.
	 */
	public int getCrossingStartLegCol(int outerCol, DataLayout layout){
		int colsInInnerGrouping = layout.crossingClassSelectors.getUsed().size();
		if(showCrossingTotals) colsInInnerGrouping++;
		return startDataCol() + outerCol* colsInInnerGrouping;
	}

	/**
	 * HH:mm gives 24-hour times such as 07:45; the date pattern spells out the weekday and month
	 * names.
	 */
	public SimpleDateFormat HHmm = RawFmtUtils.simpleDateFormat("HH:mm");
	public SimpleDateFormat date = RawFmtUtils.simpleDateFormat("EEEE, dd MMMM yyyy");

	public ExcelFileWrapper.CellStyleWrapper
			stylePaleBlueBold,
			styleCenteredBold,
			styleBold,
			styleGreyBoldCentered,
			styleGrey,
			styleLightGrey,
			styleLightGreyFormatPercentage,
			styleGreenBoldCentered,

	styleYellowBoldCentered,
			styleBrightYellow,
			styleGreenCentered,
			styleAlignLeft,
			styleAlignRight,
			styleCentered;

	ExcelFileWrapper.FontWrapper fontBold;

	/**
	 * Creates every style from the given sheet, and the bold styles share one bold font. It must
	 * run before any helper uses a style, since the fields stay null until then.
	 */
	public void initStyles(ExcelFileWrapper.ExcelSheetWrapper sheet)
	{
		fontBold = sheet.createFont();
		fontBold.setBold();

		stylePaleBlueBold = sheet.createCellStyle();
		stylePaleBlueBold.setFillForegroundColor_PALE_BLUE();
		stylePaleBlueBold.setFont(fontBold);

		styleCenteredBold = sheet.createCellStyle();
		styleCenteredBold.setFont(fontBold);
		styleCenteredBold.setHorizontalAlignment_CENTER();

		styleBold = sheet.createCellStyle();
		styleBold.setFont(fontBold);

		styleGreyBoldCentered = sheet.createCellStyle();
		styleGreyBoldCentered.setFillForegroundColor_GREY_25_PERCENT();
		styleGreyBoldCentered.setFont(fontBold);
		styleGreyBoldCentered.setHorizontalAlignment_CENTER();

		styleGrey = sheet.createCellStyle();
		styleGrey.setFillForegroundColor_GREY_25_PERCENT();

		styleLightGrey   = sheet.createCellStyle();
		styleLightGrey.setFillForegroundColor_GREY_10_PERCENT();

		styleLightGreyFormatPercentage   = sheet.createCellStyle();
		styleLightGreyFormatPercentage.setFillForegroundColor_GREY_10_PERCENT();
		// The 0.0% format shows 0.125 as 12.5%.
		styleLightGreyFormatPercentage.setDataFormat("0.0%");

		styleGreenBoldCentered  = sheet.createCellStyle();
		styleGreenBoldCentered.setFillForegroundColor_BRIGHT_GREEN();
		styleGreenBoldCentered.setFont(fontBold);
		styleGreenBoldCentered.setHorizontalAlignment_CENTER();

		styleYellowBoldCentered  = sheet.createCellStyle();
		styleYellowBoldCentered.setFillForegroundColor_LIGHT_YELLOW();
		styleYellowBoldCentered.setFont(fontBold);
		styleYellowBoldCentered.setHorizontalAlignment_CENTER();

		styleBrightYellow  = sheet.createCellStyle();
		styleBrightYellow.setFillForegroundColor_BRIGHT_YELLOW();

		styleGreenCentered  = sheet.createCellStyle();
		styleGreenCentered.setFillForegroundColor_BRIGHT_GREEN();
		styleGreenCentered.setHorizontalAlignment_CENTER();

		styleAlignRight  = sheet.createCellStyle();
		styleAlignRight.setHorizontalAlignment_RIGHT();

		styleAlignLeft  = sheet.createCellStyle();
		styleAlignLeft.setHorizontalAlignment_LEFT();

		styleCentered  = sheet.createCellStyle();
		styleCentered.setHorizontalAlignment_CENTER();

	}

	/**
	 * English label text for the sheets; each field is public and mutable, so it can be
	 * overwritten per instance.
	 */
	public static class I18NLanguage
	{
		public String MOVEMENT = "Movement",
				TIME_INTERVAL = "Time Interval",
				APPROACH = "Approach",
				ALL_MOVEMENTS = "All Movements",
				TOTAL_VEHICLES = "Total Vehicles",
				TOTAL_VEHICLES_AM = "Total Vehicles AM",
				TOTAL_VEHICLES_PM = "Total Vehicles PM",
				TOTAL = "Total",
				TRUCKS = "Trucks",
				VEHICLE_CLASSES = "Vehicle Classes",
				TRUCKS_PCT = "HV %",
				AM_TOTAL = "AM Total",
				PM_TOTAL = "PM Total",
				OVERALL_TOTAL = "Overall Total",
				PEAK_HOUR = "Peak Hour",
				TIME = "Time",
				AM = "AM",
				PM = "PM",
				VOLUME = "Volume",
				LEG = "Leg",
				PEDESTRIANS = "Pedestrians",
				CYCLISTS = "Cyclists",
				PEDESTRIANS_AM = "AM Pedestrians",
				PEDESTRIANS_PM = "PM Pedestrians",
				CYCLISTS_AM = "AM Cyclists",
				CYCLISTS_PM = "PM Cyclists"
		;
	}
	public final I18NLanguage lan = new I18NLanguage();
	/**
	 * Sheet tab names for the interval data and the input data.
	 */
	public String _15_MIN_TAB = "15min Data";
	public String INPUT_TAB = "Input";

}
