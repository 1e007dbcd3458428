/*
 * Holds the column and row layout of an intersection export: movement and crossing selectors
 * grouped by leg, road and crossing class columns, and AM and PM time rows. Selectors are added
 * leg by leg, and one LegSelector is created per direction the first time that direction appears.
 * getRow needs addAllTimes to have filled the row lists first. Column counts come from the used
 * road classes, and per-record lookups delegate to the selector lists and the class orders.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataLayout {

	public final LegSelector.MovementSelectorList movementSelectors = new LegSelector.MovementSelectorList();
	public final LegSelector.CrossingSelectorList crossingSelectors= new LegSelector.CrossingSelectorList();

	public final ClassSelectorOrder roadClassSelectors = new ClassSelectorOrder();
	public final ClassSelectorOrder crossingClassSelectors = new ClassSelectorOrder();

	public final List<RowNumber> rowTimesAM = new ArrayList<>();
	public final List<RowNumber> rowTimesPM = new ArrayList<>();

	public LegSelectorList legSelectors = new LegSelectorList();
	private final GCIntersection_PresentationLayout presentation;
	protected final RawTrafficDataStation S;

	public DataLayout(RawTrafficDataHeader header, GCIntersection_PresentationLayout presentation) {
		S = header.S;
		this.presentation = presentation;
	}

	/**
	 * Splits times at noon into AM and PM rows, sorts each list, and numbers the rows
	 * consecutively; with summaries on, one ID is skipped after the AM rows. For example, 3 AM and
	 * 2 PM times give IDs 0–2 and 4–5.
	 */
	public void addAllTimes(Iterable<Long> times, boolean addTimeSummaries) {

		// Clearing first means a repeat call rebuilds the rows instead of appending to them.
		rowTimesAM.clear();
		rowTimesPM.clear();
		for(Long l : times)
		{
			final int hourOfDay = RawFmtUtils.getHour(l);
			if(hourOfDay < 12)
			{
				rowTimesAM.add(new RowNumber(l, true));
			}
			else {
				rowTimesPM.add(new RowNumber(l, false));
			}
		}

		Collections.sort(rowTimesAM);
		Collections.sort(rowTimesPM);

		int id = 0;
		for(int i = 0; i < rowTimesAM.size(); i++)
		{
			rowTimesAM.get(i).ID = id;
			id++;
		}
		if(addTimeSummaries) id++; // the AM summary row
		for(int i = 0; i < rowTimesPM.size(); i++)
		{
			rowTimesPM.get(i).ID = id;
			id++;
		}
	}

	/**
	 * Linear search for a row whose time exactly equals the record's actual start; returns null
	 * when no row matches.
	 */
	public RowNumber getRow(VehicleTallyRec tly, boolean addTimeSummaries){
		for(int i = 0; i < rowTimesAM.size(); i++){
			if(rowTimesAM.get(i).time == tly.getTimeActualStart())
				return rowTimesAM.get(i);
		}
		for(int i = 0; i < rowTimesPM.size(); i++){
			if(rowTimesPM.get(i).time == tly.getTimeActualStart())
				return rowTimesPM.get(i);
		}
		return null;

	}

	/**
	 * Matches legs by direction, so two legs with the same direction share one LegSelector, which
	 * is created on first use and registered in legSelectors.
	 */
	private LegSelector getOrCreateLegSelector(Intersection.IntersectionLeg leg)
	{
		LegSelector legSelector = null; // find existing LegSelector
		for(LegSelector lS : this.legSelectors.all())
		{
			if(leg.dir == lS.dir())
			{
				legSelector = lS;
			}
		}
		if(legSelector == null) // or ... create one
		{
			legSelector = new LegSelector(leg,this,presentation);
			legSelectors.add(legSelector);
		}
		return legSelector;
	}

	public void addMovementSelector(Intersection.IntersectionLeg leg, ChannelDataSet channels, RawTrafficDataStation S, ChannelTurnEnum turn) {
		LegSelector legSelector = getOrCreateLegSelector(leg);

		// The ID is the list size before adding, so movement IDs run from 0 in insertion order
		// across all legs; crossings are numbered the same way.
		MovementSelector result = new MovementSelector(movementSelectors.size(),legSelector, channels, S, turn);
		legSelector.movementSelectors.add(result);
		movementSelectors.add(result);
	}

	public void addCrossingSelector(Intersection.IntersectionLeg leg, Intersection.IntersectionCrossingChannels channels, RawTrafficDataStation S){
		LegSelector legSelector = getOrCreateLegSelector(leg);

		CrossingSelector result = new CrossingSelector(crossingSelectors.size(), legSelector, channels, S);
		legSelector.crossingSelectors.add(result);
		crossingSelectors.add(result);
	}


	/**
	 * Each movement gets one column per used road class, plus one total column when showRoadTotals
	 * is set; for example, 8 movements with 5 used classes and totals give 8 × 6 = 48 columns.
	 */
	public int computeNumberOfTallyCols(boolean showRoadTotals) {
		return movementSelectors.size() * colsPerMovement(showRoadTotals);
	}



	public int colsPerMovement(boolean showRoadTotals){
		return roadClassSelectors.getUsed().size() + (showRoadTotals?1:0);
	}


	public int getMovementColOuter(VehicleTallyRec tly) {
		return movementSelectors.getIndexOf(tly);
	}
	public int getCrossingColOuter(VehicleTallyRec tly){
		return crossingSelectors.getIndexOf(tly);
	}

	public Number getRoadValue(VehicleTallyRec tly, int vclass)
	{
		return roadClassSelectors.get(tly, vclass);
	}

	public Number getCrossingValue(VehicleTallyRec tly, int vclass){
		return crossingClassSelectors.get(tly, vclass);
	}


	/**
	 * Joins the direction labels of active legs with slashes and skips null labels, for example
	 * North/East.
	 */
	public String getIntersectionRoadNames()
	{
		StringBuilder result = new StringBuilder();
		for(LegSelector lS : this.legSelectors.active())
		{
			String name = lS.getDirectionLabel();
			if(name !=null){
				if(result.length()>0)  result.append('/');
				result.append(name);
			}
		}
		return result.toString();
	}

	public String getRegionName(){
		return movementSelectors.getSL().getStationLabel(StationLabelElementField.regionname);
	}

	public String getSuburbName(){
		return movementSelectors.getSL().getStationLabel(StationLabelElementField.urbanareaname);
	}

	public String getRoadname(){
		return movementSelectors.getSL().getStationLabel(StationLabelElementField.pathname);
	}

}
