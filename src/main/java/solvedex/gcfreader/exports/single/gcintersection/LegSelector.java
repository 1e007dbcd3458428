/*
 * Wraps one intersection leg together with its movement and crossing selectors, its first output
 * column and a flag saying whether the leg is reported. AbstractSelectorList keeps selectors in
 * insertion order and answers queries either over every item or only over those whose isUsed() is
 * true.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.List;

public class LegSelector {
	
	final Intersection.IntersectionLeg leg;
	
	public final MovementSelectorList movementSelectors = new MovementSelectorList();
    public final CrossingSelectorList crossingSelectors = new CrossingSelectorList();
	/**
	 * Not set by the constructor, so it stays 0 until layout code assigns it.
	 */
	public int colStart;
	
	/**
	 * Starts true; LegSelectorList.filterLegs clears it, which drops the leg from active().
	 */
	protected boolean isUsed = true;
    private final DataLayout  parent;

	public LegSelector (Intersection.IntersectionLeg leg, DataLayout parent, GCIntersection_PresentationLayout presentation) {
		this.leg = leg;
		this.presentation = presentation;
		this.parent = parent;
		}

    private final GCIntersection_PresentationLayout presentation;

	public ChannelDirEnum dir() { return leg.dir; }

	public String getDirectionLabel() {
		return leg.getLabel();
		}
	
	/**
	 * Maps each of the eight compass directions to an input-tab cell. n, e, s and w use column
	 * index 1, and ne, se, sw and nw use column index 2. They fill rows 9 to 12 in pairs, so n and
	 * ne share row 9. Any other direction returns null, which callers must handle.
	 */
	public String getDirectionLabelFormula () {
		
		switch (dir()) {
		
			case n:  return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 9,1);
			case ne: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 9,2);
			case e: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 10,1);
			case se: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 10,2);
			case s: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 11,1);
			case sw: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 11,2);
			case w: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 12,1);
			case nw: return ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB, 12,2);
			
			default: return null;
			}
		}
	
	@Override
	public String toString() {
		return dir() + " col=" + colStart;
		}
	
	public static class MovementSelectorList extends AbstractSelectorList<MovementSelector> {}
	
	public static class CrossingSelectorList extends AbstractSelectorList<CrossingSelector> {}

    public static abstract class AbstractSelectorList <T extends AbstractSelector> {

        private final List<T> items = new ArrayList<>();

        public void add (T item) { items.add(item); }

        /**
         * Requires at least one item; on an empty list get(0) throws.
         */
        public int getFirstID () {
            return items.get(0).ID;
        }

        /**
         * Counts only selectors whose isUsed() is true, whereas size() counts every item.
         */
        public int getActiveSize () {
            int result = 0;
            for (AbstractSelector m : items) {
                if (m.isUsed())
                    result++;
            }
            return result;
        }

        public int size() {
            return items.size();
        }

        public List<T> active() {

            List<T> result = new ArrayList<>();
            for (T m : items) {
                if (m.isUsed())
                    result.add(m);
            }
            return result;
        }

        /**
         * Returns the position of the first selector whose contains accepts the record's
         * channelID, or -1 if none does. The position counts every item, including unused ones.
         */
        public int getIndexOf (VehicleTallyRec tly) {

            for (int i=0; i<items.size(); i++) {
                if (items.get(i).contains(tly.channelID))
                    return i;
            }
            return -1;
        }

        /**
         * Read from the first item, so like getFirstID it fails on an empty list.
         */
        public StationLabels getSL() {
            return items.get(0).S.SL;
        }

    }
	

	}
