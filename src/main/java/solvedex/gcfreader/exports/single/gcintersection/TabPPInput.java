/*
 * Writes one PP intersection input sheet: a labelled block of job, site, leg and AM/PM start-time
 * details in the first columns, then two header rows from row 21 and one data row per layout row
 * from row 23. Each tally is placed on the row that the DataLayout gives it and spread into
 * three-column Light/Heavy/Total blocks per approach and turn, derived from the station's channel
 * directions. Pedestrian and cyclist blocks follow, keyed by approach leg. The nested enums reduce
 * a tally's per-class counts through the classification system's motorized, truck, pedestrian and
 * bicycle classifiers.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;

import java.util.function.ToIntFunction;

/**
 * Intersection input template for PP
 *
 */
public class TabPPInput extends GCIntersectionAbstractTab
{		
	public TabPPInput(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) 
	{
		super(target, datalayout, presentation);
	}
	
	
	
	
	/**
	 * Headers are written before data, and both data passes reuse the headers' column arithmetic,
	 * so the header layout and getMovementColumn must change together.
	 */
	@Override
	public void print(RawTrafficDataFilename fileName, RawTrafficData data, FileExportContext context) throws Exception 
	{					
		targetSheet.setColumnWidthInCharacters(0, presentation.firstColWidth);
		targetSheet.setColumnWidthInCharacters(1, presentation.firstColWidth);
				
		
		
		// Fills rows 1 to 17, so it stays clear of the movement table, which starts at row 21.
		printTopVariables(fileName, data, context);
						
		
		// This order only drives the header loop; data columns come from getMovementColumn, not
		// from this array.
		final ChannelTurnEnum[] turns = new ChannelTurnEnum[] {
				ChannelTurnEnum.left, ChannelTurnEnum.through, ChannelTurnEnum.right, ChannelTurnEnum.uturn,};
		
		
		// Headers take rows 21 and 22, and data is written at ROW.ID+23, so the first layout row
		// sits directly under the class names.
		final int start_row = 21;
		final int start_col = 2;
		// Movement headers
				
		final ChannelDirEnum [] N2W = ChannelDirEnum.getNtoW();
		for (ChannelDirEnum approachDir: N2W)
			for (ChannelTurnEnum t: turns)
			{
				// Each movement spans one column per PPClasses value. For example, east through
				// gives (1*4+1)*3 = 15, so its label lands in sheet column 17 and its direction
				// label in column 18.
				final int _col = getMovementColumn(approachDir, t);
				final int movement = getMovementID(approachDir, t);
				final ChannelDirEnum departDir = t.compute(approachDir, true);
				// getMovementID gives right turn and U-turn the same number, so the suffix is what
				// tells them apart: north right is Movement 3 and north U-turn is Movement 3U.
				String movementLabel = "Movement "+movement;
				if (t == ChannelTurnEnum.uturn)
					movementLabel = movementLabel+"U";
				
				final String movementLabelDir = "("+approachDir.name()+"-"+departDir.name()+")";
				
				targetSheet.setCellValue(start_row, start_col+_col, movementLabel);
				targetSheet.setCellValue(start_row, start_col+_col+1, movementLabelDir);
				
				// Headers of the PPClasses columns
				for (PPClasses vc: PPClasses.values())
					targetSheet.setCellValue(start_row + 1, start_col+_col+vc.ordinal(), vc.name());
				
			}
		
		
		
		// Crossings begin right after the last movement block, which is the last N-to-W direction
		// with U-turn, plus its class columns. If that direction is west, this is (3*4+3)*3 + 3 =
		// 48.
		final int start_of_crossings = getMovementColumn(N2W[N2W.length-1], turns[turns.length-1]) + PPClasses.values().length;
		int _col = start_of_crossings;
		targetSheet.setCellValue(start_row, start_col+_col, presentation.lan.PEDESTRIANS);
		for (ChannelDirEnum approachDir: ChannelDirEnum.getNtoW())
		{
			targetSheet.setCellValue(start_row + 1, start_col + _col, approachDir.name().toUpperCase());
			_col++;
		}
		
		// The TP column follows the per-direction columns, and one column is then skipped before
		// the cyclist block.
		targetSheet.setCellValue(start_row + 1, start_col+_col, "TP");
		_col++;
		
		// cyclist movements
		_col++;
		targetSheet.setCellValue(start_row, start_col+_col, presentation.lan.CYCLISTS);
		for (ChannelDirEnum approachDir: ChannelDirEnum.getNtoW())
		{
			targetSheet.setCellValue(start_row + 1, start_col + _col, approachDir.name().toUpperCase());
			_col++;
		}
		
		
		targetSheet.setCellValue(start_row + 1, start_col + _col, "TC");
		
		
		
		
		// VOLUMES OF THE CROSS PRODUCT		
		final WKClassificationSystemName classSystem = data.header.T.TC.WKID;
		// Tallies that the layout gives no row are skipped.
		for (VehicleTallyRec tly: data.tallies())
		{
			RowNumber ROW = datalayout.getRow(tly, false);
			if (ROW != null)
				// PPClasses is an enum with Light, Heavy and Total columns for each movement
				for (PPClasses pp: PPClasses.values())
				{
					// A result of -1 means the channel's directions yield no turn, so the tally
					// stays out of the movement table.
					_col = getMovementColumn(tly, data.header.S);
					if (_col >= 0)
					{
						int count = pp.get(tly, classSystem);
						targetSheet.setCellValue(ROW.ID+23, start_col+_col+pp.ordinal(), count);					
					}
				}
		}
		
		
		
		// Built once, so the Intersection is derived from the station only once for all tallies.
		ToIntFunction<VehicleTallyRec> getCrossingColumn = new GetCrossingColumn(data.header.S);
		// pedestrians and bikes
		for (VehicleTallyRec tly: data.tallies())
		{
			RowNumber ROW = datalayout.getRow(tly, false);
			if (ROW != null)
				// PPPedBike is an enum with Pedestrians and Cyclists blocks
				for (PPPedBike pp: PPPedBike.values())
				{
					// This is null when the classification system lacks a pedestrian or bicycle
					// classifier, and then nothing is written for that block.
					Integer v = pp.get(tly, classSystem);					
					if (v != null)
					{
						_col = getCrossingColumn.applyAsInt(tly);
						if (_col >= 0)
						{
							// Each of pedestrians and cyclists takes a block of 6 columns
							final int CC = start_col + start_of_crossings + _col + pp.ordinal()*6; 
							// The 6-column stride matches the headers when getNtoW yields four
							// directions: four legs, TP and the blank column. For example, a
							// cyclist tally on the east leg with start_of_crossings 48 goes to
							// column 2+48+1+6 = 57.
							targetSheet.setCellValue(ROW.ID+23, CC, v);
						}
					}
				}		
		}			
	}
	
	
	
	
	/**
	 * A null value leaves column 1 unwritten, which the coordinates row uses so that it can put a
	 * formula there.
	 */
	private void printTop2Cells(int rowID, String name, Object value)
	{
		targetSheet.setCellValue(rowID, 0, name);
		targetSheet.setCellStyle(rowID, 0, presentation.stylePaleBlueBold);
		if (value != null)
			targetSheet.setCellValue(rowID, 1, value.toString());
	}
	
	
	/**
	 * A missing leg yields null instead of throwing.
	 */
	private String toString(Intersection.IntersectionLeg leg)
	{
		return leg != null ? leg.getLabel() : null;
	}
	
	
	
	/**
	 * Splits times by hour: before 12 is AM and everything else is PM, so exactly one test matches
	 * any time.
	 */
	enum AM_PM_Test
	{
		AM {
			@Override
			public boolean match(long time) 
			{
				int hourOfDay = RawFmtUtils.getHour(time);
				return hourOfDay < 12;
			}
		},
		
		
		PM {
			@Override
			public boolean match(long time) 
			{
				return !AM.match(time);
			}
		}
		
		;
		
		
		public abstract boolean match(long time);
		
		
		/**
		 * returns 0 if none found
		 * @param data
		 * @return
		 */
		public long getFirstTime(RawTrafficData data)
		{
			// Keeps the smallest matching time; Long.MAX_VALUE marks none found and becomes 0. For
			// example, tallies at 07:00, 07:15 and 16:30 give 07:00 for AM and 16:30 for PM.
			long result = Long.MAX_VALUE;
			for (VehicleTallyRec t: data.tallies())
				if (match(t.getTime()) && t.getTime() < result)
					result = t.getTime();
			return result != Long.MAX_VALUE ? result : 0L;
		}
	}
	
	
	
	
	private void printTopVariables(RawTrafficDataFilename fileName, RawTrafficData data, FileExportContext context)
	{
		// Rows 1 to 7 are written in sequence; legs and start times then jump to fixed rows 9 and
		// 14, leaving rows 8 and 13 empty.
		int row = 1;
		
		printTop2Cells(row, "SOLVEDEX Job ID", GCIntersection_TitleBlock.getContractID(data.header, context));
		row++;
		printTop2Cells(row, "Client Job Number", context.getProject().client.projectID);
		targetSheet.setCellValue(row, 2, context.getProjectTitle());
		row++;
		printTop2Cells(row, "Client Name", context.getProject().client.getName());
		row++;
		printTop2Cells(row, "Location", datalayout.getRegionName());
		targetSheet.setCellValue(row, 2, datalayout.getSuburbName());
		row++;
		
		printTop2Cells(row, "Survey Site", fileName.getStationID());
		targetSheet.setCellValue(row, 2, datalayout.getIntersectionRoadNames());
		
		row++;
		printTop2Cells(row, "Survey Date", presentation.date.format(fileName.getStartDate().getTimeInMillis()));
		row++;
		// compute courdinates of the site
		printTop2Cells(row, "Site Coordinates", null);
		// The formula is fixed to C8 and D8, the A1 names of this row's columns 2 and 3 under
		// zero-based indexing, so it must be edited if this row moves.
		targetSheet.setCellFormula(row, 1, "CONCATENATE(C8, \", \", D8)"); 
		targetSheet.setCellValue(row, 2, data.header.S.SG.point.getLatitude());
		targetSheet.setCellValue(row, 3, data.header.S.SG.point.getLongitude());
		
		// intersection legs
		row = 9;
		// Each leg row puts the main leg in column 1 and the diagonal that follows it in column 2
		// (ne after n, se after e, and so on).
		Intersection intn = new Intersection(data.header.S);
		printTop2Cells(row, "Leg 1 (north)", this.toString(intn.getLegs().get(ChannelDirEnum.n)));
		targetSheet.setCellValue(row, 2, toString(intn.getLegs().get(ChannelDirEnum.ne)));
		row++;
		printTop2Cells(row, "Leg 2 (east)", toString(intn.getLegs().get(ChannelDirEnum.e)));
		targetSheet.setCellValue(row, 2, toString(intn.getLegs().get(ChannelDirEnum.se)));		
		row++;		
		printTop2Cells(row, "Leg 3 (south)", toString(intn.getLegs().get(ChannelDirEnum.s)));
		targetSheet.setCellValue(row, 2, toString(intn.getLegs().get(ChannelDirEnum.sw)));							
		row++;
		printTop2Cells(row, "Leg 4 (west)", toString(intn.getLegs().get(ChannelDirEnum.w)));
		targetSheet.setCellValue(row, 2, toString(intn.getLegs().get(ChannelDirEnum.nw)));
		
		
		// start times
		row = 14;
		// If a half of the day has no tally, 0 is formatted as its start time.
		printTop2Cells(row, "Time start AM", presentation.HHmm.format(AM_PM_Test.AM.getFirstTime(data)));
		row++;
		printTop2Cells(row, "Time start PM", presentation.HHmm.format(AM_PM_Test.PM.getFirstTime(data)));
		row++;
		printTop2Cells(row, "Classification 1", "Light");
		row++;
		printTop2Cells(row, "Classification 2", "Heavy");
	}
	
	
	
	
	
	/**
	 * The turn comes from the channel's from and to1 directions; -1 when no turn can be computed.
	 */
	private int getMovementColumn(VehicleTallyRec tly, RawTrafficDataStation S)
	{
		ChannelData channel = S.getChannel(tly.channelID);		
		
		final ChannelDirEnum approachDir = channel.from.getDir();
		final ChannelDirEnum toDir = channel.to1.getDir();
		final ChannelTurnEnum turn = ChannelTurnEnum.compute(approachDir, toDir);
		if (turn == null)
			return -1;
		
		return getMovementColumn(approachDir, turn);
	}
	
	
	/**
	 * Maps n/e/s/w and left/through/right/uturn each to 0..3, giving 16 three-column blocks. Any
	 * other direction or turn falls back to 0, which is the north-left block.
	 */
	private int getMovementColumn(ChannelDirEnum approachDir, ChannelTurnEnum turn)
	{
		int A = -1;
		switch (approachDir)
		{
			case n: 	A = 0; break;
			case e: 	A = 1; break;
			case s: 	A = 2; break;
			case w: 	A = 3; break;
			default:
		}
		
		int B = -1;
		switch (turn)
		{
			case left:		B = 0; break;
			case through:	B = 1; break;
			case right:		B = 2; break;
			case uturn:		B = 3; break;
			default:
		}
		
		if (A!= -1 && B != -1)
			return (A*4 + B)*3;
		else
			return 0;
	}
	
	
	/**
	 * Numbers movements 1 to 12, three per approach in n, e, s, w order, with U-turn sharing the
	 * right-turn number. For example, south through is 2*3+2 = 8. Any other input gives 0.
	 */
	private int getMovementID(ChannelDirEnum approachDir, ChannelTurnEnum turn)
	{
		int A = -1;
		switch (approachDir)
		{
			case n: 	A = 0; break;
			case e: 	A = 1; break;
			case s: 	A = 2; break;
			case w: 	A = 3; break;
			default:
		}
		
		int B = -1;
		switch (turn)
		{
			case left:		B = 1; break;
			case through:	B = 2; break;
			case right:		B = 3; break;
			case uturn:		B = 3; break;
			default:
		}
		
		if (A!= -1 && B != -1)
			return A*3 + B;
		else
			return 0;
	}
	
	
	
	
	
	
	
	/**
	 * Gives a tally's relative column inside a pedestrian or cyclist block, from its channel's
	 * approach direction.
	 */
	public static class GetCrossingColumn implements ToIntFunction<VehicleTallyRec>
	{
		private final RawTrafficDataStation S;
		private final Intersection intn;
		
		public GetCrossingColumn(RawTrafficDataStation S)
		{
			this.S = S;
			intn = new Intersection(S);
		}
		
		/**
		 * Column offset of the approach leg inside a crossing block, or -1
		 */
		@Override
		public int applyAsInt(VehicleTallyRec tly) 
		{
			final ChannelDirEnum approachDir = getLeg(tly);
			switch (approachDir)
			{
				case 	n: return 0;
				case 	e: return 1;
				case 	s: return 2;
				case 	w: return 3;
				default: return -1;
			}
		}
		
		
		public ChannelDirEnum getLeg(VehicleTallyRec tly)
		{
			ChannelData channel = S.getChannel(tly.channelID);
			return channel.from.getDir();
		}
		
		
		public ChannelDirEnum getCrossingLeg(VehicleTallyRec tly)
		{			
			// Looks the channel up as an intersection crossing; the result is undefined when it is
			// not one.
			final Intersection.IntersectionCrossing cr = intn.getCrossing(tly.channelID);
			return cr != null ? cr.leg.dir : ChannelDirEnum.undefined;
		}
	}
	
	
	
	
	

	/**
	 * Classes of vehicles group as Light or Heavy for PP templates
	 *
	 */
	enum PPClasses
	{
		/**
		 * Sums classes 0 to getHighIndex that the motorized classifier counts and the truck
		 * classifier does not, adding negative counts as well.
		 */
		Light {
			@Override
			public int get(VehicleTallyRec tly, WKClassificationSystemName classSystem) 
			{
				if (classSystem == null)
					return 0;
				
				SpecialClassificationCounter m = classSystem.getWKTypeClassifier(WKTypeClass.motorized);				
				SpecialClassificationCounter t = classSystem.getWKTypeClassifier(WKTypeClass.truck);
										
				
				int result = 0;
				for (int vc = 0; vc <= classSystem.getHighIndex(); vc++)
					if (m.isCounted(vc) && ! t.isCounted(vc))
					{
						int count = tly.countsVehType.getInt(vc);						
						result += count;
					}
				return result;
			}
		},
		
		
		
		Heavy	{
			@Override
			public int get(VehicleTallyRec tly, WKClassificationSystemName classSystem) 
			{
				if (classSystem == null)
					return 0;
				
				SpecialClassificationCounter t = classSystem.getWKTypeClassifier(WKTypeClass.truck);
				
				int result = 0;
				for (int vc = 0; vc <= classSystem.getHighIndex(); vc++)
					if (t.isCounted(vc))
					{
						int count = tly.countsVehType.getInt(vc);
						// Only positive counts are added, so a negative class count never lowers
						// the figure.
						if (count > 0)
							result += count;
					}
				return result;
			}
		},
		
		
		
		
		Total {
			@Override
			public int get(VehicleTallyRec tly, WKClassificationSystemName classSystem) 
			{
				// Recomputed from both, so a class that is neither motorized nor truck is missing
				// from all three columns.
				return Light.get(tly, classSystem) + Heavy.get(tly, classSystem);
			}
		}
		
		
		;
		

		public abstract int get(VehicleTallyRec tly, WKClassificationSystemName classSystem);
	}
	
	
	enum PPPedBike
	{
		Pedestrians {
			@Override
			public Integer get(VehicleTallyRec tly, WKClassificationSystemName classSystem) 
			{
				// A null classification system gives 0, which is still written, while a missing
				// classifier gives null, which the caller skips.
				if (classSystem == null)
					return 0;
				
				final SpecialClassificationCounter t = classSystem.getWKTypeClassifier(WKTypeClass.pedestrian);
				if (t == null)
					return null;
				
				int result = 0;
				for (int vc = 0; vc <= classSystem.getHighIndex(); vc++)
					if (t.isCounted(vc))
					{
						int count = tly.countsVehType.getInt(vc);
						if (count > 0)
							result += count;
					}
				return result;
			}
		},
		
		
		Cyclists {
			@Override
			public Integer get(VehicleTallyRec tly, WKClassificationSystemName classSystem) 
			{
				if (classSystem == null)
					return 0;
				
				final SpecialClassificationCounter t = classSystem.getWKTypeClassifier(WKTypeClass.bicycle);
				if (t == null)
					return null;
				
				int result = 0;
				for (int vc = 0; vc <= classSystem.getHighIndex(); vc++)
					if (t.isCounted(vc))
					{
						int count = tly.countsVehType.getInt(vc);
						if (count > 0)
							result += count;
					}
				return result;
			}
		},
		
		;
		
		
		public abstract Integer get(VehicleTallyRec tly, WKClassificationSystemName classSystem);
	}
	
	
}
