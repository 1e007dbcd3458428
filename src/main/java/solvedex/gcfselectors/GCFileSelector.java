/*
 * Holds a set of file-matching rules, each a predicate over a traffic file with its name and tags,
 * in one map keyed by a string ID. The add methods build an operand, fill in its value and
 * register it through add, which gives it a fresh ID if it has none. The get methods scan the same
 * map and pick out the operands of one class. matchesAND and matchesOR test a file against every
 * stored rule, and copyFrom/doCopy replace this selector's title, combine mode and rules with
 * another selector's.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.WKTimelessFileID;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class GCFileSelector extends AbstractGCFileSelector implements Iterable<Predicate<RawTrafficDataPlusFilenameAndTags>> {

	public GCFileSelector(String aID) {
		super(aID);
	}

	/**
	 * Keyed by operand ID, so adding an operand whose ID is already present replaces the earlier
	 * rule. HashMap iteration order is unspecified, so iterator, the get methods and both match
	 * loops visit rules in no fixed order.
	 */
	final private HashMap<String, Predicate<RawTrafficDataPlusFilenameAndTags>> rules = new HashMap<>();

	@Override // Iterable
	public Iterator<Predicate<RawTrafficDataPlusFilenameAndTags>> iterator() {
		return rules.values().iterator();
	}

	/**
	 * Shared by every selector in the process and seeded from the clock, so generated IDs start at
	 * the millisecond count at class load and rise by one for each operand that arrives without an
	 * ID.
	 */
	private static long opID = System.currentTimeMillis();

	/**
	 * Assigns an ID only when the operand has none, so an operand that already carries an ID keeps
	 * it and can later be found with getFromID.
	 */
	private void add(SelectorOperand operand) {
		if (operand.ID == null)
			operand.ID = Long.toString(opID++);
		rules.put(operand.ID, operand);
	}

	public TDOperand addTD(TallyDurationEnum TD) {
		TDOperand result = new TDOperand();
		result.value = TD;
		add(result);
		return result;
	}

	/**
	 * Like the other get methods, builds a new list on each call, so callers may change it without
	 * touching the rules; it is empty when no operand of this class was added.
	 */
	public List<TDOperand> getTD() {
		ArrayList<TDOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof TDOperand)
				result.add((TDOperand)so);
		return result;
	}

	public CAOperand addCA(ChannelAggregationEnum CA) {
		CAOperand result = new CAOperand();
		result.value = CA;
		add(result);
		return result;
	}

	public final TRDurationOperand addTR() {
		TRDurationOperand result = new TRDurationOperand();
		add(result);
		return result;
	}

	public List<TRDurationOperand> getTR() {
		ArrayList<TRDurationOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof TRDurationOperand)
				result.add((TRDurationOperand)so);
		return result;
	}

	public final TFOperand addTF() {
		TFOperand result = new TFOperand();
		add(result);
		return result;
	}

	public List<TFOperand> getTF() {
		ArrayList<TFOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof TFOperand)
				result.add((TFOperand)so);
		return result;
	}

	public final VVOperand addVV() {
		VVOperand result = new VVOperand();
		add(result);
		return result;
	}

	/**
	 * Delegates to the long overload using the ID field of the given file ID, so a null argument
	 * fails before anything is added.
	 */
	public FileIDOperand addFileID(WKTimelessFileID aID) {
		return addFileID(aID.ID);
	}

	public FileIDOperand addFileID(long fileid_value) {
		FileIDOperand result = new FileIDOperand();
		result.value = fileid_value;
		add(result);
		return result;
	}

	public List<FileIDOperand> getFileID() {
		ArrayList<FileIDOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof FileIDOperand)
				result.add((FileIDOperand)so);
		return result;
	}

	public FileDateOperand addFileDate(String aDate) {
		FileDateOperand result = new FileDateOperand();
		result.doSet(aDate);
		return result;
	}

	public FileYearOperand addFileYear(String aDate) {
		FileYearOperand result = new FileYearOperand();
		result.doSet(aDate);
		return result;
	}

	public FileSrcOperand addFileSrc(String aValue) {
		FileSrcOperand result = new FileSrcOperand();
		result.doSet(aValue);

		add(result);
		return result;
	}

	public HasCountsOperand addHasCounts(HasCountsOperand.HasCountsOperandState aState) {
		HasCountsOperand result = new HasCountsOperand();
		result.setState(aState);
		add(result);
		return result;
	}

	/**
	 * Unlike addHasCounts, first drops every stored HasCountsOperand, so straight after this call
	 * exactly one is present.
	 */
	public HasCountsOperand setHasCounts(HasCountsOperand.HasCountsOperandState aState) {
		// Loops over the copy returned by getHasCounts rather than rules.values(), which lets
		// entries be removed from the map inside the loop without a
		// ConcurrentModificationException.
		for (HasCountsOperand hco : getHasCounts())
			rules.remove(hco.ID);
		HasCountsOperand result = new HasCountsOperand();
		result.setState(aState);
		add(result);
		return result;
	}

	public List<HasCountsOperand> getHasCounts() {
		ArrayList<HasCountsOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof HasCountsOperand)
				result.add((HasCountsOperand)so);
		return result;
	}

	public HasCoordinateOperand addHasCoordinate(boolean aHasOrNot) {
		HasCoordinateOperand result = new HasCoordinateOperand(aHasOrNot);
		add(result);
		return result;
	}

	public HasRegionOperand addHasRegion(boolean aHasOrNot) {
		HasRegionOperand result = new HasRegionOperand(aHasOrNot);
		add(result);
		return result;
	}

	public HasVideoOperand addHasVideo(boolean aHasOrNot) {
		HasVideoOperand result = new HasVideoOperand(aHasOrNot);
		add(result);
		return result;
	}

	public HasSpeedOperand addHasSpeed(boolean aHasOrNot) {
		HasSpeedOperand result = new HasSpeedOperand(aHasOrNot);
		add(result);
		return result;
	}

	public HasVehicleTagsOperand addHasVehicleTags(boolean aHasOrNot) {
		HasVehicleTagsOperand result = new HasVehicleTagsOperand(aHasOrNot);
		add(result);
		return result;
	}

	public HasVehiclesOperand addHasVehicles(boolean aHasOrNot) {
		HasVehiclesOperand result = new HasVehiclesOperand(aHasOrNot);
		add(result);
		return result;
	}

	public final DirnTypeOperand addDirnType(GeoObjectNarrative.DirnType aValue) {
		DirnTypeOperand result = new DirnTypeOperand();
		result.value = aValue;
		add(result);
		return result;
	}

	public List<DirnTypeOperand> getFlowDirections() {
		ArrayList<DirnTypeOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof DirnTypeOperand)
				result.add((DirnTypeOperand)so);
		return result;
	}

	public DevTypeOperand addDevType() {
		DevTypeOperand result = new DevTypeOperand();
		add(result);
		return result;
	}

	public MeasTypeOperand addMeasType() {
		MeasTypeOperand result = new MeasTypeOperand();
		add(result);
		return result;
	}

	public RouteStartsWithOperand addRouteStarts(String aValue) {
		RouteStartsWithOperand result = new RouteStartsWithOperand();
		result.value = aValue;
		add(result);
		return result;
	}

	public List<RouteStartsWithOperand> getRouteStarts() {
		ArrayList<RouteStartsWithOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof RouteStartsWithOperand)
				result.add((RouteStartsWithOperand)so);
		return result;
	}

	public RegionStartsWithOperand addRegionStarts(String aValue) {
		RegionStartsWithOperand result = new RegionStartsWithOperand();
		result.value = aValue;
		add(result);
		return result;
	}

	public List<RegionStartsWithOperand> getRegionStarts() {
		ArrayList<RegionStartsWithOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof RegionStartsWithOperand)
				result.add((RegionStartsWithOperand)so);
		return result;
	}

	public CityStartsWithOperand addCityStarts(String aValue) {
		CityStartsWithOperand result = new CityStartsWithOperand();
		result.value = aValue;
		add(result);
		return result;
	}

	public List<CityStartsWithOperand> getCityStarts() {
		ArrayList<CityStartsWithOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof CityStartsWithOperand)
				result.add((CityStartsWithOperand)so);
		return result;
	}

	public DescriptionContainsOperand addDescriptionContains(String aValue) {
		DescriptionContainsOperand result = new DescriptionContainsOperand();
		result.value = aValue;
		add(result);
		return result;
	}

	public SEcounteridOperand addCounterIDEquals(String aValue) {
		SEcounteridOperand result = new SEcounteridOperand();
		result.doSet(aValue);
		add(result);
		return result;
	}

	public final GeoTypeOperand addGeoType() {
		GeoTypeOperand result = new GeoTypeOperand();
		add(result);
		return result;
	}

	public List<GeoTypeOperand> getGeoType() {
		ArrayList<GeoTypeOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof GeoTypeOperand)
				result.add((GeoTypeOperand)so);
		return result;
	}

	public final TagsOperand addTags() {
		TagsOperand result = new TagsOperand();
		add(result);
		return result;
	}

	public List<TagsOperand> getTags() {
		ArrayList<TagsOperand> result = new ArrayList<>();
		for (Predicate<RawTrafficDataPlusFilenameAndTags> so : rules.values())
			if (so instanceof TagsOperand)
				result.add((TagsOperand)so);
		return result;
	}

	public final STOperand addST() {
		STOperand result = new STOperand();
		add(result);
		return result;
	}

	public final SR_StartOperand addSR_Start() {
		SR_StartOperand result = new SR_StartOperand();
		add(result);
		return result;
	}

	public final SIOperand addSI() {
		SIOperand result = new SIOperand();
		add(result);
		return result;
	}

	public final FEOperand addFE() {
		FEOperand result = new FEOperand();
		add(result);
		return result;
	}

	public final HasFEOperand addHasFE(boolean aHasOrNot) {
		HasFEOperand result = new HasFEOperand(aHasOrNot);
		add(result);
		return result;
	}

	public GroupExcludesOperand addGroupExcludes() {
		GroupExcludesOperand result = new GroupExcludesOperand();
		add(result);
		return result;
	}

	/**
	 * Skips rules that are not SelectorOperand instances and returns true at the first operand
	 * that reports a value set, so a selector whose operands are all reset counts as inactive even
	 * though its map is not empty.
	 */
	public boolean isActive() {
		for (Predicate<RawTrafficDataPlusFilenameAndTags> o : this)
			if (o instanceof SelectorOperand)
				if (((SelectorOperand) o).isSet())
					return true;
		return false;
	}

	/**
	 * Returns null for a null ID, an unknown ID, or an entry that is not a SelectorOperand.
	 */
	public SelectorOperand getFromID(String ID) {
		if (ID==null)
			return null;
		Object result = rules.get(ID);
		return (result instanceof SelectorOperand) ? (SelectorOperand)result: null;
	}

	/**
	 * An empty rule set matches every file; otherwise the scan stops at the first rule that
	 * rejects the file.
	 */
	@Override
	public boolean matchesAND(RawTrafficDataPlusFilenameAndTags input) {
		if (rules.size()==0)
			return true;
		for (Predicate<RawTrafficDataPlusFilenameAndTags> s : rules.values())
			if (!s.test(input))
				return false;
		return true;
	}

	/**
	 * An empty rule set matches every file here too, where a plain any-rule-passes loop would
	 * reject everything; otherwise the first rule that accepts the file ends the scan.
	 */
	@Override
	public boolean matchesOR(RawTrafficDataPlusFilenameAndTags input) {
		if (rules.size()==0)
			return true;
		for (Predicate<RawTrafficDataPlusFilenameAndTags> s : rules.values())
			if (s.test(input))
				return true;
		return false;
	}

	/**
	 * Copies only from another GCFileSelector; any other kind of selector is ignored and this one
	 * stays unchanged.
	 */
	@Override
	public void copyFrom(AbstractGCFileSelector other) {
		if (other instanceof GCFileSelector)
			doCopy((GCFileSelector)other);
	}

	/**
	 * Replaces the rules rather than merging them. putAll stores the same operand objects, so
	 * after the copy both selectors share them and a value changed through one shows up in the
	 * other.
	 */
	public void doCopy(GCFileSelector other) {
		setTitle(other.getTitle());
		use_or_and = other.use_or_and;
		rules.clear();
		rules.putAll(other.rules);
	} // doCopy

}
