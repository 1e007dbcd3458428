/*
 * Builds one ClassSelector per class ID, from 0 up to the header's highest class ID, each named
 * from the station's TC label fields or a fallback. It then marks error classes and
 * caller-filtered classes as unused. getUsed returns only the remaining columns, while get indexes
 * the full list by position.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered set of vehicle class columns.
 */
public class ClassSelectorOrder implements Iterable<ClassSelector> {

	private final List<ClassSelector> selectors = new ArrayList<>();

	public final int sizeAll() {return selectors.size();}

	public List<ClassSelector> getUsed(){
		List<ClassSelector> result = new ArrayList<>();
		for(ClassSelector cs : selectors){
			if(cs.isUsed) result.add(cs);
		}
		return result;
	}

	public void addSelectors(RawTrafficDataHeader header, int[] filterClasses)
	{
		String[] fields = header.S.SL.getStationLabelFields(StationLabelElementField.TC);
		// With no TC labels, an all-null array sized to the highest class ID plus one is used, so
		// every class gets a generated name below.
		if(fields ==null) fields = new String[1+ header.T.TC.HighestClassID];

		for(int i = 0; i < fields.length; i++)
		{
			// A label that nullify turns into null is replaced by CLS_ plus its index; for
			// example, class 3 becomes CLS_3.
			if(Nullifier.nullify(fields[i])==null)
			{
				fields[i] = "CLS_" + i;
			}
		}

		// filter out non-used ...
		SpecialClassificationCounter spTruck = null, spBike=null, spPed = null, spErr=null;
		if(header.T.TC.WKID != null)
		{
			spTruck = header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.truck);
			spBike = header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);
			spPed = header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
			spErr = header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.error);
		}


		for(int c = 0; c <= header.T.TC.HighestClassID; c++)
		{
			// A label array shorter than the class range drops only the highest classes, so list
			// position still equals class ID for every added selector.
			if(c < fields.length)
			{
				final boolean isTruck = spTruck != null ? spTruck.isCounted(c) : false;
				final boolean isBike = spBike != null ? spBike.isCounted(c) : false;
				final boolean isPed = spPed != null ? spPed.isCounted(c) : false;

				ClassSelector cs = new ClassSelector(c,c, isTruck, isBike, isPed, fields[c]);
				selectors.add(cs);
			}
		}

		if(spErr!=null){
			for(int vc : spErr.getIDs()){
				// Error class IDs are used directly as list positions, relying on position
				// equalling class ID.
				selectors.get(vc).isUsed = false;
			}
		}

		for(int vc : filterClasses){
			// A filter ID outside the list throws, and the empty catch ignores it, so such IDs
			// have no effect.
			try{
				selectors.get(vc).isUsed = false;
			}
			catch (Exception e){}
		}
	}

	public Number get(VehicleTallyRec rec, int col) {
		return selectors.get(col).apply(rec);
	}

	@Override public Iterator<ClassSelector> iterator() {return selectors.iterator();}
}
