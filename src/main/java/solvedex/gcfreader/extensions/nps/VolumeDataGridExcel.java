/*
 * Builds a monthly traffic-volume workbook in xlsx form, with one sheet per channel of the
 * station. doExport names the file from the station id and the month of the start time, runs
 * CombineTallies over the data, and passes it to insertDataIntoWB. That method sets the page
 * layout and column widths for each channel, then calls exportLane. exportLane writes the header
 * block, a day-by-hour grid with grey shading scaled to the channel's volume range, daily totals,
 * and day-of-week, weekday, weekend and overall summaries. A single CellStyles instance serves
 * every sheet, and HeaderRowStuff supplies the fixed column positions for the merged header and
 * footer cells.
 */
package solvedex.gcfreader.extensions.nps;

import solvedex.domod.EnumDOW;
import solvedex.domod.FHWATMGConstants;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.CombineTallies;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Export that writes one xlsx file per call to doExport, laying out each channel's hourly volumes
 * for the month of the data's start time.
 */
public class VolumeDataGridExcel extends SingleFileExport {

	/**
	 * Formats the From and To dates shown in the sheet header, for example 03/05/yyyy for the
	 * fifth day of March.
	 */
	private final SimpleDateFormat headerDateFormat = RawFmtUtils.simpleDateFormat("MM/dd/yyyy");

	@Override
	public String getId() {
		return "nps_vdg_excel";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.NPS.getTitle();
	}

	@Override
	public String getDescription() {
		return "Volume Data Grid Excel";
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.xlsx.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	@Override
	protected boolean init(String userParam, RawTrafficDataPlusFilename dataPlusFile, RawTrafficDataHeader imputedHeader) throws Exception {
		return false;
	}

	@Override
	protected File doExport(RawTrafficDataPlusFilename dataPlusFile, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		// The upper-cased station id appears in the file name here and is written again into the
		// Station ID cell by exportLane.
		String stationid = FHWATMGConstants.TMASID.get(dataPlusFile.data.header).toUpperCase();
		long startTime = dataPlusFile.data.header.S.SR.getStartTime();
		String fileName = toFilename(stationid,startTime);
		File export = new File(toDir, fileName);
		// CombineTallies runs over the data before any sheet is built, and its return value is not
		// used, so every later call to data.tallies reads the data after this step.
		CombineTallies combiner = new CombineTallies();
		combiner.operate(dataPlusFile.data);
		ExcelFileWrapper workbook = new ExcelFileWrapper();
		// The close sits in finally so the workbook is released even when filling or saving
		// throws; the exception still propagates to the caller.
		try{
			insertDataIntoWB(dataPlusFile.data, workbook);
			workbook.saveTo(export);
		} finally {
			workbook.close();
		}

		return export;
	}

	/**
	 * Builds the name from the year and month of startTime plus the station id, for example a
	 * March start gives "yyyy-03 Traffic Data Stat " followed by the id and ".xlsx".
	 */
	private String toFilename(String stationid, long startTime) {
		SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("yyyy-MM");
		StringBuilder sb = new StringBuilder();
		sb.append(sdf.format(RawFmtUtils.newGregorianCalendar(startTime).getTime()));
		sb.append(" ");
		sb.append("Traffic Data Stat ");
		sb.append(stationid);
		sb.append(".xlsx");
		return sb.toString();
	}

	private void insertDataIntoWB(RawTrafficData data, ExcelFileWrapper workbook) {
		// Styles are made once for the workbook and shared by every sheet, so the number of style
		// objects does not grow with the number of cells.
		CellStyles styles = new CellStyles(workbook.__());
		for (ChannelData cd : data.header.S.getAllChannels()){
			// The sheet name is the direction description of the channel's to1 field, a space,
			// then the channel id.
			ExcelFileWrapper.ExcelSheetWrapper sheet = workbook.createSheet(cd.to1.getDir().getDescription()+" "+cd.getChannelID());
			Sheet s= sheet.__();

			//set page layout
			s.setDisplayGridlines(false);
			// Autobreaks are off and fit-to-page is 1 by 1, so each channel prints as a single
			// page however many days the month has.
			s.setAutobreaks(false);
			s.setFitToPage(true);
			PrintSetup printSetup = s.getPrintSetup();
			printSetup.setFitHeight((short)1);
			printSetup.setFitWidth((short)1);
			// The short indices follow the POI Sheet margin constants (0 left, 1 right, 2 top, 3
			// bottom), giving 0.375 inch top and bottom and 0.125 inch left and right.
			s.setMargin((short)2, 0.375);
			s.setMargin((short)3, 0.375);
			s.setMargin((short)0, 0.125);
			s.setMargin((short)1, 0.125);

			//update min and max data value
			sheet.setColumnWidthInCharacterWidths(0, 712);
			// These start as sentinels; when the channel has no tallies they stay at the extremes,
			// but then exportLane never requests a shaded style, so they are never used.
			long maxValue = Long.MIN_VALUE;
			long minValue = Long.MAX_VALUE;

			// Tracks the peak volume for each hour of the day, which is used only to choose the
			// width of that hour's column below.
			long [] maxHourlyValue = new long[24];
			Iterable<VehicleTallyRec> tallies = data.tallies(cd.getChannelID());
			for(VehicleTallyRec t : tallies){
				long hourlyVolume = t.trafficmonitoring.totalMotorized;
				if(maxValue < hourlyVolume) maxValue = hourlyVolume;
				if(minValue > hourlyVolume) minValue = hourlyVolume;
				// The hour is used directly as the array index, so it must fall in 0..23.
				int hour = RawFmtUtils.getHour(t.getTime());
				if(maxHourlyValue[hour] < hourlyVolume) maxHourlyValue[hour] = hourlyVolume;
			}

			// Column 1 holds the weekday name.
			sheet.setColumnWidthInCharacterWidths(1, 1078);
			// Column idx shows hour idx-2; a column is widened only when that hour's peak reaches
			// four digits, for example a peak of 1200 at hour 7 widens column 9.
			for(int idx = 2; idx < 26; idx ++){
				if(maxHourlyValue[idx-2]<1000) sheet.setColumnWidthInCharacterWidths(idx, 932);
				else sheet.setColumnWidthInCharacterWidths(idx, 1078);
			}
			// Column 26 holds the daily TOTAL.
			sheet.setColumnWidthInCharacterWidths(26,1480);
			// The channel-wide min and max go to exportLane so the grey shading is scaled to this
			// channel's own range, not the whole station's.
			exportLane(s, data, cd.getChannelID(), styles, minValue,
					maxValue);

			sheet.lockAll("abcd");	// lock the cells so they can't be edited
		}
	}

	/**
	 * Writes one channel's sheet from top to bottom while row tracks the next free row. The header
	 * uses rows 0 to 3, row 4 is left empty, rows 5 and 6 are the hour headers, and the day grid
	 * starts at row 7. The summary block follows the grid. Cells are placed at fixed columns
	 * 0..26, which match the widths set by insertDataIntoWB.
	 */
	private void exportLane(Sheet s, RawTrafficData data, final int channel, final CellStyles styles, long minValue, long maxValue) {
		int row = 0;
		Row headerRow1 = s.createRow(row++);
		// Row 0 is the 30-point title, merged across all 27 columns (0..26) used by the sheet.
		headerRow1.setHeightInPoints(30);
		s.addMergedRegion(new CellRangeAddress(0, 0, 0, 26));
		Cell titleCell = headerRow1.createCell(0);
		titleCell.setCellStyle(styles.getTitleCellStyle());
		titleCell.setCellValue("NATIONAL PARK SERVICE");

		//-- HEADER ROW 2 --
		Row headerRow2 = s.createRow(row);
		// With the HeaderRowStuff constants, the left label spans columns 0..3 and its value spans
		// 4..16, while the right label spans 21..23 and its value spans 24..26.
		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_LABEL, HeaderRowStuff.LEFT_X_LABEL + HeaderRowStuff.LEFT_LABEL_WIDTH));//station name
		Cell header1LeftLabel = headerRow2.createCell(HeaderRowStuff.LEFT_X_LABEL);
		header1LeftLabel.setCellStyle(styles.getBoldCellStyle());
		header1LeftLabel.setCellValue("Station Name:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_VALUE, HeaderRowStuff.LEFT_X_VALUE + HeaderRowStuff.LEFT_vALUE_WIDTH));//station name value
		Cell header1LeftValue = headerRow2.createCell(HeaderRowStuff.LEFT_X_VALUE);
		header1LeftValue.setCellStyle(styles.getNormalCellStyle());
		// The station name is read from the description field of the station label.
		header1LeftValue.setCellValue(data.header.S.SL.getStationLabel(StationLabelElementField.description));


		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_LABEL, HeaderRowStuff.RIGHT_X_LABEL + HeaderRowStuff.RIGHT_LABEL_WIDTH));//From date
		Cell header1RightLabel = headerRow2.createCell(HeaderRowStuff.RIGHT_X_LABEL);
		header1RightLabel.setCellStyle(styles.getBoldCellStyle());
		header1RightLabel.setCellValue("From Date:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_VALUE, HeaderRowStuff.RIGHT_X_VALUE + HeaderRowStuff.RIGHT_VALUE_WIDTH));//From date values
		Cell header1RightValue = headerRow2.createCell(HeaderRowStuff.RIGHT_X_VALUE);
		header1RightValue.setCellStyle(styles.getNormalCellStyleAlignRight());
		header1RightValue.setCellValue(headerDateFormat.format(new Date(data.header.S.SR.getStartTime())));

		row++;

		//-- HEADER ROW 3 --
		Row headerRow3 = s.createRow(row);
		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_LABEL, HeaderRowStuff.LEFT_X_LABEL + HeaderRowStuff.LEFT_LABEL_WIDTH));//station Id
		Cell header3LeftLabel = headerRow3.createCell(HeaderRowStuff.LEFT_X_LABEL);
		header3LeftLabel.setCellStyle(styles.getBoldCellStyle());
		header3LeftLabel.setCellValue("Station ID:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_VALUE, HeaderRowStuff.LEFT_X_VALUE + HeaderRowStuff.LEFT_vALUE_WIDTH));//station Id value
		Cell header3LeftValue = headerRow3.createCell(HeaderRowStuff.LEFT_X_VALUE);
		header3LeftValue.setCellStyle(styles.getNormalCellStyle());
		header3LeftValue.setCellValue(FHWATMGConstants.TMASID.get(data.header).toUpperCase());

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_LABEL, HeaderRowStuff.RIGHT_X_LABEL + HeaderRowStuff.RIGHT_LABEL_WIDTH));//To date
		Cell header3RightLabel = headerRow3.createCell(HeaderRowStuff.RIGHT_X_LABEL);
		header3RightLabel.setCellStyle(styles.getBoldCellStyle());
		header3RightLabel.setCellValue("To Date:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_VALUE, HeaderRowStuff.RIGHT_X_VALUE + HeaderRowStuff.RIGHT_VALUE_WIDTH));//To date values
		Cell header3RightValue = headerRow3.createCell(HeaderRowStuff.RIGHT_X_VALUE);
		header3RightValue.setCellStyle(styles.getNormalCellStyleAlignRight());
		header3RightValue.setCellValue(headerDateFormat.format(new Date(data.header.S.SR.getEndTime())));
		row++;

		//-- HEADER ROW 4 --
		Row headerRow4 = s.createRow(row);
		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_LABEL, HeaderRowStuff.LEFT_X_LABEL + HeaderRowStuff.LEFT_LABEL_WIDTH));//Park Label
		Cell header4LeftLabel = headerRow4.createCell(HeaderRowStuff.LEFT_X_LABEL);
		header4LeftLabel.setCellStyle(styles.getBoldCellStyle());
		header4LeftLabel.setCellValue("Park:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.LEFT_X_VALUE, HeaderRowStuff.LEFT_X_VALUE + HeaderRowStuff.LEFT_vALUE_WIDTH));//Park Value
		Cell header4LeftValue = headerRow4.createCell(HeaderRowStuff.LEFT_X_VALUE);
		header4LeftValue.setCellStyle(styles.getNormalCellStyle());
		// The park name is read from the regionname field of the station label.
		header4LeftValue.setCellValue(data.header.S.SL.getStationLabel(StationLabelElementField.regionname));

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_LABEL, HeaderRowStuff.RIGHT_X_LABEL + HeaderRowStuff.RIGHT_LABEL_WIDTH));//Direction
		Cell header4RightLabel = headerRow4.createCell(HeaderRowStuff.RIGHT_X_LABEL);
		header4RightLabel.setCellStyle(styles.getBoldCellStyle());
		header4RightLabel.setCellValue("Direction:");

		s.addMergedRegion(new CellRangeAddress(row, row, HeaderRowStuff.RIGHT_X_VALUE, HeaderRowStuff.RIGHT_X_VALUE + HeaderRowStuff.RIGHT_VALUE_WIDTH));//Direction Value
		Cell header4RightValue = headerRow4.createCell(HeaderRowStuff.RIGHT_X_VALUE);
		header4RightValue.setCellStyle(styles.getNormalCellStyleAlignRight());
		// The direction is looked up again by channel number, the same value used in the sheet
		// name.
		header4RightValue.setCellValue( data.header.S.getChannel(channel).to1.getDir().getDescription());
		row++;
		// The second increment leaves row 4 empty between the header block and the hour headers.
		row++;


		//-- HEADER ROW 5 --
		Row startHourRow = s.createRow(row);
		// Row 5 merges the 24 hour columns (2..25) under one "Start Hour" caption.
		s.addMergedRegion(new CellRangeAddress(row, row, 2, 25));
		Cell startHourCell = startHourRow.createCell(2);
		startHourCell.setCellStyle(styles.getNormalCellStyleCenter());
		startHourCell.setCellValue("Start Hour");

		//-- HEADER ROW 6 --
		row++;
		// Row 6 numbers the hours 0..23 in columns 2..25, and row is left at 7 for the first day.
		Row hourHeader = s.createRow(row++);
		Cell blank = hourHeader.createCell(0);
		blank.setCellStyle(styles.getBoldCellStyleUnderline());//underline for a blank space of 1 cell width
		Cell dayLableCell = hourHeader.createCell(1);
		dayLableCell.setCellStyle(styles.getBoldCellStyleUnderline());
		dayLableCell.setCellValue("Day");
		for(int hour = 0; hour < 24; hour++){
			Cell cell = hourHeader.createCell(2+hour);
			cell.setCellStyle(styles.getBoldCellStyleUnderline());
			cell.setCellValue(hour);
		}
		Cell totalLabelCell = hourHeader.createCell(26);
		totalLabelCell.setCellStyle(styles.getBoldCellStyleUnderline());
		totalLabelCell.setCellValue("TOTAL");
		Iterable<VehicleTallyRec> tallies = data.tallies(channel);

		//-- HEADER COLUMN 1 Day Of the Month --
		HashMap<Integer,Integer>dailyTotals= new HashMap<>();
		// The row count comes from the month of the start time, for example 28 or 29 for February
		// and 31 for January.
		int daysInMonth = RawFmtUtils.newGregorianCalendar(data.header.S.SR.getStartTime()).getActualMaximum(Calendar.DAY_OF_MONTH);//find out days in the month

		final int DAYS_IN_WEEK = 7;					//Used for dow sums and averages
		long[] dowTotal = new long [DAYS_IN_WEEK];	// index 0 = sunday ... index 6 = saturday
		// Counts the tally records that fall on each weekday; each record is treated as one hour,
		// so dividing by 24 later gives a number of days.
		double[] hoursInDOW = new double [DAYS_IN_WEEK];
		int dataStartRow = row;
		// The calendar starts at midnight of the start day and then moves to day 1, so the grid
		// always lists every day of the month whatever day the data begins on.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(RawFmtUtils.resetHour(RawFmtUtils.newGregorianCalendar(data.header.S.SR.getStartTime())));
		gc.set(Calendar.DAY_OF_MONTH, 1);
		for(int idx = 0; idx < daysInMonth; idx++){
			Row hourlyRow = s.createRow(row++);
			Cell dayOfMonthCell = hourlyRow.createCell(0);
			dayOfMonthCell.setCellStyle(styles.getNormalCellStyle());
			dayOfMonthCell.setCellValue(gc.get(Calendar.DAY_OF_MONTH));
			Cell dayOfWeekCell = hourlyRow.createCell(1);
			dayOfWeekCell.setCellStyle(styles.getNormalCellStyle());
			// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
			// EnumDOW in the same Sunday-first order as dowTotal.
			dayOfWeekCell.setCellValue(EnumDOW.values()[gc.get(Calendar.DAY_OF_WEEK)-1].name());
			gc.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Each record fills one cell: its day of month picks the row and its hour picks the
		// column, for example day 15 at hour 8 lands in row 7+14 = 21, column 10.
		for(VehicleTallyRec t : tallies){
			int dayOfMonth = RawFmtUtils.newGregorianCalendar(t.getTime()).get(Calendar.DAY_OF_MONTH);
			int dow = RawFmtUtils.getDOW(t.getTime())-1;
			// Rows exist only for days 1..daysInMonth of the start month, so this lookup depends
			// on every record falling in that month.
			Row hourlyRow = s.getRow(dataStartRow+dayOfMonth-1);

			hoursInDOW[dow] += 1.0;
			// The motorized total is narrowed to int, and that int value is used for the cell, the
			// shading key and all the sums below.
			int hourlyVolme = (int) t.trafficmonitoring.totalMotorized;
			Cell dataCell = hourlyRow.createCell(RawFmtUtils.getHour(t.getTime())+2);
			// The sheet index is part of the style cache key because each sheet has its own min
			// and max, so the same volume can get a different grey on another sheet.
			dataCell.setCellStyle(styles.getWeightedGreyCellStyle(s.getWorkbook().getSheetIndex(s), hourlyVolme, minValue, maxValue));
			dataCell.setCellValue(hourlyVolme);
			if(!dailyTotals.containsKey(dayOfMonth)) dailyTotals.put(dayOfMonth,0);
			dailyTotals.put(dayOfMonth, dailyTotals.get(dayOfMonth)+hourlyVolme);
			dowTotal[dow] += hourlyVolme;
		}
		// Only days that have at least one record get a total in column 26; days without data stay
		// blank.
		for( int dom : dailyTotals.keySet()){

			Cell dailyTotal = s.getRow(dataStartRow+dom-1).createCell(26);
			int dailyTotalValue = dailyTotals.get(dom);
			// The thousands style adds a separator only where one is needed, so 999 and 1,000 both
			// appear in their natural form.
			if(dailyTotalValue >= 1000){
				dailyTotal.setCellStyle(styles.getNormalCellStyleThousands());
			}
			else dailyTotal.setCellStyle(styles.getNormalCellStyle());
			dailyTotal.setCellValue(dailyTotalValue);
		}
		// row is not advanced here, so this top-bordered row sits directly under the last day at
		// dataStartRow+daysInMonth.
		Row blankRowTopLine = s.createRow(row); //blank row with topline for boundaries
		for(int idx =0; idx < 27; idx++){
			Cell blankCellTopLink = blankRowTopLine.createCell(idx);
			blankCellTopLink.setCellStyle(styles.getNormalCellStyleTopline());
		}
		// For 31 days the top line is row 38 and the next row is 39; for 30 days the top line is
		// row 37 and two rows are skipped, which also reaches 39. For 28 days the next row is 36.
		row = (row+ (daysInMonth==30? 2:1));

		// == BREAK DOWNS ON DAY OF THE WEEK DATA ==
		Row dowNamesRow = s.createRow(row++);	// names of the days: Sunday, Monday, ... ,Saturday
		Row dayOfWeekTotalRow = s.createRow(row++);//totals for each dow
		Cell dailyTotaoLabel = dayOfWeekTotalRow.createCell(2);
		dailyTotaoLabel.setCellStyle(styles.getNormalCellStyle());
		dailyTotaoLabel.setCellValue("Daily  Totals:");
		Row dayOfWeekNumDayRow = s.createRow(row++);	// number of days for each dow
		Cell dayOfWeekNumDay = dayOfWeekNumDayRow.createCell(2);
		dayOfWeekNumDay.setCellStyle(styles.getNormalCellStyle());
		dayOfWeekNumDay.setCellValue("Number of Days:");
		Row dayOfWeekAverageRow = s.createRow(row++);	// average for each dow
		double weekdayTotal = 0;
		double weekendTotal = 0;
		double numWeekendDays= 0;
		double numWeekdayDays= 0;

		// The footer rows come after the four day-of-week rows and a blank underlined separator
		// row.
		Row monthlyHeaderLable = s.createRow(row++);	// blank separator row
		Row weekdaysRow = s.createRow(row++);	// weekday totals and average
		Row weekendRow = s.createRow(row++);	// weekend totals and average
		Row totalRow = s.createRow(row++); // overall totals and average
		// The underlined cells are created across all 27 columns first, and the getCell calls
		// below depend on this, because they would return null on these rows without it.
		for(int idx =0; idx < 27; idx ++){
			Cell blankCellRowDowNamesRow = dowNamesRow.createCell(idx);
			blankCellRowDowNamesRow.setCellStyle(styles.getNormalCellStyleUnderline());
			Cell blankCellDayOfWeekAverage = dayOfWeekAverageRow.createCell(idx);
			blankCellDayOfWeekAverage.setCellStyle(styles.getNormalCellStyleUnderline());
			Cell blankCellSpaceLine = monthlyHeaderLable.createCell(idx);
			blankCellSpaceLine.setCellStyle(styles.getNormalCellStyleUnderline());
			Cell totalRowCell = totalRow.createCell(idx);
			totalRowCell.setCellStyle(styles.getNormalCellStyleUnderline());

		}
		Cell dayOfWeekAverage = dayOfWeekAverageRow.getCell(2);
		dayOfWeekAverage.setCellValue("Daily Averages:");
		for(int dow = 0; dow < 7; dow ++){	//for each dayofweek i want to set the header names
			// Each weekday gets three columns starting at 6: its total and average merge columns
			// dow*3+6 and dow*3+7, and its name and day count sit in dow*3+7. For example Sunday
			// uses 6..7 and Saturday uses 24..25.
			Cell dowLabel = dowNamesRow.getCell(dow*3+5+2);	//this are the offsets for each label (Sun, Mon..) 5 header columns of the 2
			EnumDOW d = EnumDOW.values()[dow];
			dowLabel.setCellValue(d.name());	//set the names of the days Sunday, Monday, ...
			Cell dowTotalVolume = dayOfWeekTotalRow.createCell(dow*3+4+2);
			//prepare and set up for the merge of 2 cells
			dowTotalVolume.setCellStyle(styles.getNormalCellStyleThousands());
			s.addMergedRegion(new CellRangeAddress(dayOfWeekTotalRow.getRowNum(), dayOfWeekTotalRow.getRowNum(), 4+dow*3+2, 5+dow*3+2));
			long dowWeekValue = dowTotal[dow];
			dowTotalVolume.setCellValue(dowWeekValue);

			//Number of Days
			double countDow = formatDigits(hoursInDOW[dow] / 24.0, 1);
			Cell dowCount = dayOfWeekNumDayRow.createCell(dow*3+5+2);
			dowCount.setCellStyle(styles.getNormalCellStyleHundredths());
			dowCount.setCellValue(countDow);

			// Weekday and weekend sums follow EnumDOW.isWeekend, and they add up the rounded day
			// counts, not the raw hours.
			if(EnumDOW.values()[dow].isWeekend()) {
				weekendTotal += dowWeekValue;
				numWeekendDays += countDow;
			} else {
				weekdayTotal += dowWeekValue;
				numWeekdayDays += countDow;
			}
			Cell dayofweekaverage = dayOfWeekAverageRow.getCell(dow*3+4+2);
			dayofweekaverage.setCellStyle(styles.getNormalStyleThousandsUnderLine());
			s.addMergedRegion(new CellRangeAddress(dayOfWeekAverageRow.getRowNum(), dayOfWeekAverageRow.getRowNum(), 4+dow*3+2, 5+dow*3+2));
			// The average is left blank for a weekday with no records rather than dividing by
			// zero; otherwise it divides by the rounded count, for example 9500 over 3.8 days
			// gives 2500.
			if (countDow>0)	dayofweekaverage.setCellValue(dowWeekValue/countDow);
		}
		Cell weekdayTotalLable = weekdaysRow.createCell(2);
		weekdayTotalLable.setCellStyle(styles.getNormalCellStyle());
		// The footer label spans columns 2..6, the total spans 7..8, the average label spans
		// 14..18, the day count spans 19..20, "Days" sits in 21 and the average spans 22..24.
		s.addMergedRegion(new CellRangeAddress(weekdaysRow.getRowNum(), weekdaysRow.getRowNum(), 2, HeaderRowStuff.getFooterTotalLabelEndWith()));
		weekdayTotalLable.setCellValue("Weekdays Total:");
		Cell weekdayTotalCell = weekdaysRow.createCell(HeaderRowStuff.getFooterTotalValueX());
		weekdayTotalCell.setCellStyle(styles.getNormalCellStyleThousands());
		s.addMergedRegion(new CellRangeAddress(weekdaysRow.getRowNum(), weekdaysRow.getRowNum(), HeaderRowStuff.getFooterTotalValueX(), HeaderRowStuff.getFooterTotalEndWidth()));
		weekdayTotalCell.setCellValue(weekdayTotal);
		Cell weekdayAverageLable = weekdaysRow.createCell(HeaderRowStuff.getFooterAverageLabelX());
		weekdayAverageLable.setCellStyle(styles.getNormalCellStyle());
		s.addMergedRegion(new CellRangeAddress(weekdaysRow.getRowNum(), weekdaysRow.getRowNum(), HeaderRowStuff.getFooterAverageLabelX(), HeaderRowStuff.getFooterAverageLabelEndWidth()));
		weekdayAverageLable.setCellValue("Weekday Average for:");
		Cell totalDayNumWeekday = weekdaysRow.createCell(HeaderRowStuff.getDaysValueX());
		totalDayNumWeekday.setCellStyle(styles.getNormalCellStyleHundredths());
		s.addMergedRegion(new CellRangeAddress(weekdaysRow.getRowNum(), weekdaysRow.getRowNum(), HeaderRowStuff.getDaysValueX(), HeaderRowStuff.getFooterNumDaysWidth()));
		totalDayNumWeekday.setCellValue(formatDigits(numWeekdayDays,1));
		Cell totalDayNumDayLable = weekdaysRow.createCell(HeaderRowStuff.getDaysLabelX());
		totalDayNumDayLable.setCellStyle(styles.getNormalCellStyle());
		totalDayNumDayLable.setCellValue("Days");
		Cell weekDayADT = weekdaysRow.createCell(HeaderRowStuff.getAverageValueX());
		weekDayADT.setCellStyle(styles.getNormalCellStyleThousands());
		s.addMergedRegion(new CellRangeAddress(weekdaysRow.getRowNum(), weekdaysRow.getRowNum(), HeaderRowStuff.getAverageValueX(), HeaderRowStuff.getAverageValueEndWidth()));
		// The average is written only when there are days to divide by, and round always moves a
		// fractional result up to the next whole vehicle.
		if( numWeekdayDays > 0){
			double weekdayAverage = weekdayTotal/ numWeekdayDays;
			weekDayADT.setCellValue(round(weekdayAverage));
		}

		////WEEKEND TOTALS
		Cell weekendTotalLable = weekendRow.createCell(2);
		weekendTotalLable.setCellStyle(styles.getNormalCellStyle());
		s.addMergedRegion(new CellRangeAddress(weekendRow.getRowNum(), weekendRow.getRowNum(), 2, HeaderRowStuff.getFooterTotalLabelEndWith()));
		weekendTotalLable.setCellValue("Weekends Total:");
		Cell weekEndTotalCell = weekendRow.createCell(HeaderRowStuff.getFooterTotalValueX());
		weekEndTotalCell.setCellStyle(styles.getNormalCellStyleThousands());
		s.addMergedRegion(new CellRangeAddress(weekendRow.getRowNum(), weekendRow.getRowNum(), HeaderRowStuff.getFooterTotalValueX(), HeaderRowStuff.getFooterTotalEndWidth()));
		weekEndTotalCell.setCellValue(weekendTotal);
		Cell weekendAverageLable = weekendRow.createCell(HeaderRowStuff.getFooterAverageLabelX());
		weekendAverageLable.setCellStyle(styles.getNormalCellStyle());
		s.addMergedRegion(new CellRangeAddress(weekendRow.getRowNum(), weekendRow.getRowNum(), HeaderRowStuff.getFooterAverageLabelX(), HeaderRowStuff.getFooterAverageLabelEndWidth()));
		weekendAverageLable.setCellValue("Weekend Average for:");
		Cell totalDayNumWeekend = weekendRow.createCell(HeaderRowStuff.getDaysValueX());
		totalDayNumWeekend.setCellStyle(styles.getNormalCellStyleHundredths());
		s.addMergedRegion(new CellRangeAddress(weekendRow.getRowNum(), weekendRow.getRowNum(), HeaderRowStuff.getDaysValueX(), HeaderRowStuff.getFooterNumDaysWidth()));
		totalDayNumWeekend.setCellValue(formatDigits(numWeekendDays,1));
		Cell totalWeekendNumDayLable = weekendRow.createCell(HeaderRowStuff.getDaysLabelX());
		totalWeekendNumDayLable.setCellStyle(styles.getNormalCellStyle());
		totalWeekendNumDayLable.setCellValue("Days");
		Cell weekEndAdt = weekendRow.createCell(HeaderRowStuff.getAverageValueX());
		weekEndAdt.setCellStyle(styles.getNormalCellStyleThousands());
		s.addMergedRegion(new CellRangeAddress(weekendRow.getRowNum(), weekendRow.getRowNum(), HeaderRowStuff.getAverageValueX(), HeaderRowStuff.getAverageValueEndWidth()));
		if(numWeekendDays > 0){
			double weekendAverage = weekendTotal/ numWeekendDays;
			weekEndAdt.setCellValue(round(weekendAverage));
		}
////////////// TOTALS ROW
		Cell TotalLable = totalRow.createCell(2);
		TotalLable.setCellStyle(styles.getOverallTotalStyle());
		s.addMergedRegion(new CellRangeAddress(totalRow.getRowNum(), totalRow.getRowNum(), 2, HeaderRowStuff.getFooterTotalLabelEndWith()));
		TotalLable.setCellValue("Total:");
		Cell totalCell = totalRow.createCell(HeaderRowStuff.getFooterTotalValueX());
		totalCell.setCellStyle(styles.getOverallTotalStyle());
		s.addMergedRegion(new CellRangeAddress(totalRow.getRowNum(), totalRow.getRowNum(), HeaderRowStuff.getFooterTotalValueX(), HeaderRowStuff.getFooterTotalEndWidth()));
		totalCell.setCellValue(weekdayTotal+weekendTotal);
		Cell totalADTLable = totalRow.createCell(HeaderRowStuff.getFooterAverageLabelX());
		// createCell replaces the underlined cell made earlier in this row, so these cells are
		// given underline styles again to keep the bottom border continuous.
		totalADTLable.setCellStyle(styles.getNormalCellStyleUnderline());
		s.addMergedRegion(new CellRangeAddress(totalRow.getRowNum(), totalRow.getRowNum(), HeaderRowStuff.getFooterAverageLabelX(), HeaderRowStuff.getFooterAverageLabelEndWidth()));
		totalADTLable.setCellValue("Daily Average for:");
		Cell totalDayNum = totalRow.createCell(HeaderRowStuff.getDaysValueX());
		totalDayNum.setCellStyle(styles.getNormalCellStyleHundredthsUnderline());
		s.addMergedRegion(new CellRangeAddress(totalRow.getRowNum(), totalRow.getRowNum(), HeaderRowStuff.getDaysValueX(), HeaderRowStuff.getFooterNumDaysWidth()));
		// The overall day count is the sum of the two rounded group counts, for example 21.5
		// weekdays plus 8.6 weekend days gives 30.1.
		totalDayNum.setCellValue(formatDigits(numWeekendDays+numWeekdayDays,1));
		Cell totalNumDayLable = totalRow.createCell(HeaderRowStuff.getDaysLabelX());
		totalNumDayLable.setCellStyle(styles.getNormalCellStyleUnderline());
		totalNumDayLable.setCellValue("Days");
		Cell totalADT = totalRow.createCell(HeaderRowStuff.getAverageValueX());
		totalADT.setCellStyle(styles.getNormalStyleThousandsUnderLine());
		s.addMergedRegion(new CellRangeAddress(totalRow.getRowNum(), totalRow.getRowNum(), HeaderRowStuff.getAverageValueX(), HeaderRowStuff.getAverageValueEndWidth()));
		if(numWeekendDays+numWeekdayDays > 0){
			double dailyAverage = (weekdayTotal+weekendTotal)/ (numWeekendDays+numWeekdayDays);
			totalADT.setCellValue(round(dailyAverage));
		}

	}

	/**
	 * Rounds half up to numDecimalDigits places by scaling by a power of ten, rounding to an int
	 * and scaling back, for example 3.75 with 1 digit becomes 37.5, then 38, then 3.8.
	 */
	private double formatDigits(double value, int numDecimalDigits){
		int power = (int) Math.pow(10.0, numDecimalDigits);
		double doubleVal = value * power;
		int intVal = (int)Math.round(doubleVal);
		return (double)intVal/(double)power;
	}

	/**
	 * For positive d this returns the ceiling: 2500.0 stays 2500 and 2500.2 becomes 2501.
	 */
	private int round(double d) {
		boolean isWhole = (d-(int)d) == 0;
		if(isWhole) return (int) d;
		else return (int) (d+1);
	}

	/**
	 * Fixed column indices for the merged header and footer cells. Each getter builds on the one
	 * before it, giving the footer positions 6, 7, 8, 14, 18, 19, 20, 21, 22 and 24.
	 */
	private static final class HeaderRowStuff {
		protected static final int LEFT_X_LABEL = 0;
		protected static final int LEFT_LABEL_WIDTH = 3;
		/**
		 * The left value starts one column after the label's merged range ends, so it is column 4.
		 */
		protected static final int LEFT_X_VALUE = LEFT_X_LABEL + LEFT_LABEL_WIDTH + 1;
		protected static final int LEFT_vALUE_WIDTH = 12;

		protected static final int RIGHT_X_LABEL = 21;
		protected static final int RIGHT_LABEL_WIDTH = 2;
		/**
		 * The right value starts at column 24, and with a width of 2 it ends at the last sheet
		 * column, 26.
		 */
		protected static final int RIGHT_X_VALUE = RIGHT_X_LABEL + RIGHT_LABEL_WIDTH + 1;
		protected static final int RIGHT_VALUE_WIDTH = 2;

		protected static final int FOOTER_LEFT_TOTAL_LABEL_X= 2;
		protected static int getFooterTotalLabelEndWith() {
			return 6;
		}
		protected static int getFooterTotalValueX() {
			return getFooterTotalLabelEndWith() + 1;
		}
		protected static int getFooterTotalEndWidth() {
			return getFooterTotalValueX() + 1;
		}
		protected static int getFooterAverageLabelX() {
			return getFooterTotalEndWidth() + 6;
		}
		protected static int getFooterAverageLabelEndWidth() {
			return getFooterAverageLabelX() + 4;
		}
		protected static int getDaysValueX() {
			return getFooterAverageLabelEndWidth() + 1;
		}
		protected static int getFooterNumDaysWidth() {
			return getDaysValueX() + 1;
		}
		protected static int getDaysLabelX() {
			return getFooterNumDaysWidth() + 1;
		}
		protected static int getAverageValueX() {
			return getDaysLabelX() + 1;
		}
		protected static int getAverageValueEndWidth() {
			return getAverageValueX() + 2;
		}
	}

	/**
	 * Creates every fixed style once for the workbook and builds the grey fill styles on demand,
	 * caching each one by sheet and volume. All the 8-point styles share the same font objects.
	 */
	private static final class CellStyles {

		/**
		 * Number format that gives one decimal place, used for the day counts.
		 */
		private final String DECIMAL_FORMAT = "0.0";

		private final Workbook wb;
		/**
		 * The cache maps sheet index, then volume, to a style, so each distinct volume on a sheet
		 * creates only one fill style and font.
		 */
		private final HashMap<Integer, HashMap<Integer, CellStyle>> weightedCells;
		private final CellStyle titleStyle;
		private final CellStyle defaultStyle;
		private final CellStyle defaultCenter;
		private final CellStyle defaultStyleAlignRight;
		private final CellStyle defaultStyleHundredths;
		private final CellStyle defaultStyleThousands;
		private final CellStyle defaultStyleThousandsUnderLine;
		private final CellStyle defaultStyleTopLine;
		private final CellStyle defaultStyleUnderLine;
		private final CellStyle defaultStyleHundredthsUnderLine;

		private final CellStyle boldStyle;
		private final CellStyle boldStyleUnderLine;
		private final CellStyle overallTotalStyle;


		/**
		 * The order matters: each derived style clones its base with cloneStyleFrom and then
		 * overrides a single property, so the base must be fully set up first.
		 */
		public CellStyles(Workbook wb) {
			this.wb=wb;
			weightedCells= new HashMap<>();
			Font fontTitle = wb.createFont();
			fontTitle.setFontHeightInPoints((short)16);
			Font font = wb.createFont();
			font.setFontHeightInPoints((short)8);
			Font boldFont = wb.createFont();
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBold(true);
			Font overallTotalFont = wb.createFont();
			overallTotalFont.setFontHeightInPoints((short)8);
			overallTotalFont.setColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());
			overallTotalFont.setBold(true);

			titleStyle=wb.createCellStyle();
			titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			titleStyle.setAlignment(HorizontalAlignment.CENTER);
			titleStyle.setFont(fontTitle);//add title font

			defaultStyle=wb.createCellStyle();
			defaultStyle.setFont(font);

			defaultCenter=wb.createCellStyle();//new CellStyle for centering elements, bold font
			defaultCenter.cloneStyleFrom(defaultStyle);
			defaultCenter.setFont(boldFont);
			defaultCenter.setAlignment(HorizontalAlignment.CENTER);

			defaultStyleAlignRight=wb.createCellStyle();
			defaultStyleAlignRight.cloneStyleFrom(defaultStyle);
			defaultStyleAlignRight.setAlignment(HorizontalAlignment.RIGHT);

			defaultStyleHundredths=wb.createCellStyle();
			defaultStyleHundredths.cloneStyleFrom(defaultStyle);
			// A custom "0.0" format is registered through the workbook's data format table,
			// whereas the thousands style uses the built-in "#,##0" index.
			defaultStyleHundredths.setDataFormat(wb.createDataFormat().getFormat(DECIMAL_FORMAT));

			defaultStyleThousands=wb.createCellStyle();
			defaultStyleThousands.cloneStyleFrom(defaultStyle);
			defaultStyleThousands.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0"));

			defaultStyleThousandsUnderLine = wb.createCellStyle();
			defaultStyleThousandsUnderLine.cloneStyleFrom(defaultStyleThousands);
			defaultStyleThousandsUnderLine.setBorderBottom(BorderStyle.THIN);

			defaultStyleUnderLine=wb.createCellStyle();
			defaultStyleUnderLine.cloneStyleFrom(defaultStyle);
			defaultStyleUnderLine.setBorderBottom(BorderStyle.THIN);//set underline

			defaultStyleHundredthsUnderLine = wb.createCellStyle();
			defaultStyleHundredthsUnderLine.cloneStyleFrom(defaultStyleUnderLine);
			defaultStyleHundredthsUnderLine.setDataFormat(wb.createDataFormat().getFormat(DECIMAL_FORMAT));

			defaultStyleTopLine=wb.createCellStyle();
			defaultStyleTopLine.cloneStyleFrom(defaultStyle); //same style with addition of border on top
			defaultStyleTopLine.setBorderTop(BorderStyle.THIN); //set topline on the cell

			boldStyle=wb.createCellStyle();
			boldStyle.setFont(boldFont);

			boldStyleUnderLine = wb.createCellStyle();
			boldStyleUnderLine.cloneStyleFrom(boldStyle);
			boldStyleUnderLine.setBorderBottom(BorderStyle.THIN);

			//** TOTAL ****
			overallTotalStyle=wb.createCellStyle();
			overallTotalStyle.setFont(overallTotalFont);
			overallTotalStyle.setFillBackgroundColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
			overallTotalStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			overallTotalStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0"));

		}

		public CellStyle getTitleCellStyle(){
			return titleStyle;
		}

		public CellStyle getNormalCellStyle(){
			return defaultStyle;
		}

		public CellStyle getNormalCellStyleCenter(){
			return defaultCenter;
		}

		public CellStyle getNormalCellStyleHundredths(){
			return defaultStyleHundredths;
		}

		public CellStyle getNormalCellStyleThousands(){
			return defaultStyleThousands;
		}

		public CellStyle getNormalStyleThousandsUnderLine(){
			return defaultStyleThousandsUnderLine;
		}

		public CellStyle getNormalCellStyleAlignRight(){
			return defaultStyleAlignRight;
		}

		public CellStyle getNormalCellStyleUnderline() {
			return defaultStyleUnderLine;
		}

		public CellStyle getNormalCellStyleHundredthsUnderline(){
			return  defaultStyleHundredthsUnderLine;
		}

		public CellStyle getNormalCellStyleTopline() {
			return defaultStyleTopLine;
		}

		public CellStyle getBoldCellStyleUnderline() {
			return boldStyleUnderLine;
		}

		public CellStyle getOverallTotalStyle(){
			return overallTotalStyle;
		}

		public CellStyle getBoldCellStyle() {
			return boldStyle;
		}

		/**
		 * Builds and caches a filled style whose grey level shows where the volume sits between
		 * minValue and maxValue, with a white font on dark fills. The cast to XSSFCellStyle
		 * expects the workbook to be in xlsx form.
		 */
		public CellStyle getWeightedGreyCellStyle(int sheet,int weight, long minValue, long maxValue) {
			if(!weightedCells.containsKey(sheet)) weightedCells.put(sheet, new HashMap<>());
			if(!weightedCells.get(sheet).containsKey(weight)){
				XSSFCellStyle style=(XSSFCellStyle)wb.createCellStyle();
				Font font =wb.createFont();
				font.setFontHeightInPoints((short)8);
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				// getGrayScale writes six hex digits here, and the loop below turns each pair into
				// a 0..255 RGB component.
				char[] color = new char[6];
				boolean fontWhite = getGrayScale(weight, maxValue,minValue,1.0,1.0,color);
				int[] ints = new int[3];
				for(int idx =0; idx < ints.length; idx++){
					String val =new String(new char[]{color[0+idx*2], color[1+idx*2]});
					int component = Integer.parseInt(val.toUpperCase(),16);
					ints[idx] = component;
				}
				style.setFillForegroundColor(new XSSFColor(new Color(ints[0],ints[1],ints[2]), new DefaultIndexedColorMap()));
				if(fontWhite)font.setColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());
				style.setFont(font);
				weightedCells.get(sheet).put(weight, style);
			}
			return weightedCells.get(sheet).get(weight);
		}

		/**
		 * With the contrast of 1 passed in, the midpoint equals min, so val is
		 * (value-min)/(max-min)*255 clamped to 0..255. The grey is 255-val, repeated in R, G and
		 * B. For example, with min 10 and max 510, a value of 260 gives val 128, grey 127 ("7f")
		 * and a white font. When max equals min the division yields NaN, Math.round returns 0 and
		 * the fill is white.
		 */
		private boolean getGrayScale(double value, double max, double min, double brightness, double contrast, char[] color) {
			if(value>0){
				double midpoint = (1-contrast)*(max-min)+min;
				long val=Math.round(((value-midpoint)/(max-midpoint)*255*brightness));
				if(val>255) val=255;
				if(val<0) val=0;
				String hexString = Long.toHexString((long)(255-val));
				// A single hex digit is possible when the grey is 0..15, and it is padded with a
				// leading zero so each component keeps two characters.
				if(hexString.length()==1){
					color[0]='0'; color[1]=hexString.charAt(0);
					color[2]='0'; color[3]=hexString.charAt(0);
					color[4]='0'; color[5]=hexString.charAt(0);
				}else{
					color[0]=hexString.charAt(0); color[1]=hexString.charAt(1);
					color[2]=hexString.charAt(0); color[3]=hexString.charAt(1);
					color[4]=hexString.charAt(0); color[5]=hexString.charAt(1);
				}
				// val above 127 means the grey is 127 or darker, so black text would be hard to
				// read on it.
				return val>127;// dark fill needs a white font
			}else{
				// Zero or negative volumes get a white fill and keep the default font colour,
				// because false is returned.
				setWhite(color);
			}
			return false;
		}

		/**
		 * Fills all six digits with 'f', giving the RGB value (255, 255, 255).
		 */
		private void setWhite(char[] color) {
			color[0]='f'; color[1]='f';
			color[2]='f'; color[3]='f';
			color[4]='f'; color[5]='f';
		}
	}
}
