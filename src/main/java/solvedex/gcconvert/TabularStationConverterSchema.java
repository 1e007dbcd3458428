/*
 * Sets up how the columns of a station table map onto station header fields, and copies values
 * from those columns into a RawTrafficDataHeader. Each column sits in a fixed slot of `cols`. A
 * slot holds either a TabularStationColumn, which is bound to a HeaderField and writes into the
 * header, or a bare TabularUnknownStationColumn, which writes nothing. The `setCols` overloads and
 * `clear` rebuild the whole slot table, while `set` and `bindTo` change one slot. Columns bound
 * through `bindTo` to the two grid-coordinate names keep their parsed values in this object.
 * `close` must run after all values are applied so it can turn those values into a latitude and
 * longitude on the header.
 */
package solvedex.gcconvert;

import com.vaultagemedia.math.RedfearnTransform;

import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.gcftags.SI;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class TabularStationConverterSchema {
	/**
	 * The slot index is the column position, and a null slot means no column there. The array has
	 * 100 slots, so writing more than 100 columns throws ArrayIndexOutOfBoundsException.
	 */
	public final TabularUnknownStationColumn[] cols=new TabularUnknownStationColumn[100];
	/**
	 * Set only by `bindTo`, and read by `close` once every row value has been applied.
	 */
	private SG_EPSG28356 easting;
	private SG_EPSG28356 northing;

	/**
	 * Map keys are column labels and map values are header field names. The labels are sorted, so
	 * each column's index is its alphabetical position, not its source order. For example, keys
	 * {"b","a"} put "a" in slot 0 and "b" in slot 1.
	 */
	public void setCols(Map<String, String> propertyLookup) {
		this.clear();

		ArrayList<String> fieldLabels = new ArrayList<>();
		fieldLabels.addAll(propertyLookup.keySet());
		Collections.sort(fieldLabels);

		int i=0;
		for (String label:fieldLabels) {
			String fieldName=propertyLookup.get(label);
			// A field name the factory knows yields a bound column. Any other name still takes a
			// slot, as an unknown column.
			HeaderField field= HeaderFieldFactory.createField(fieldName, null);
			if (field!=null) {
				this.cols[i]=new TabularStationColumn(label, field, i);
			} else {
				cols[i]=new TabularUnknownStationColumn(label, i);
			}
			i++;
		}
	}

	/**
	 * Keeps the given array order and leaves every column unbound.
	 */
	public void setCols(String[] colNames) {
		this.clear();

		for (int colID=0; colID<colNames.length;colID++) {
			cols[colID]=new TabularUnknownStationColumn(colNames[colID], colID);
		}
	}

	public void setCols(Iterable<String> colTitles) {
		this.clear();

		ArrayList<String> fieldTitles = new ArrayList();

		for (String t:colTitles) {
			fieldTitles.add(t);
		}
		Collections.sort(fieldTitles);

		int i=0;
		for (String title:fieldTitles) {
			this.cols[i]=new TabularUnknownStationColumn(title, i);
			i++;
		}
	}

	public TabularUnknownStationColumn getColFromIndex(int index) {
		return cols[index];
	}

    /**
     * Matches case-insensitively and returns the lowest-index match, skipping empty slots. Returns
     * null when no column matches.
     */
    public TabularUnknownStationColumn getColFromName(String fieldName) {
		for (int i = 0; i < cols.length; i++) {
			if ( (cols[i]!=null)) {
				if (fieldName.equalsIgnoreCase(cols[i].fieldName)) {
					return cols[i];
				}
			}
		}
		return null;
    }

	/**
	 * Returns false when no column has this name or the column is unbound. A non-null value is
	 * passed on as its `toString()`.
	 */
	public boolean applyOneField(String fieldName, Object newValue, RawTrafficDataHeader targetHeader) throws Exception {
		TabularUnknownStationColumn col=getColFromName(fieldName);
		if(col==null) {
			return false;
		} else {
			return col.set(newValue!=null ? newValue.toString() : null, targetHeader);
		}
	}

	/**
	 * An unrecognised name still fills the slot with an unknown column, whereas `bindTo` empties
	 * the slot in that case.
	 */
	public boolean set(int colID, String fieldName) {
		boolean result=false;
		HeaderField sf = HeaderFieldFactory.createField(fieldName, null);
		if (sf==null) {
			cols[colID]=new TabularUnknownStationColumn(fieldName, colID);
		} else {
			result=true;
			cols[colID]=new TabularStationColumn(fieldName, sf, colID);
		}
		return result;
	}

    /**
     * A position is written only when both coordinate columns were bound. If only one was bound,
     * its value is ignored.
     */
    protected void close(RawTrafficDataHeader header) {
		//check for easting and northing
		if (easting!=null&&northing!=null) {
			ComputeAMG amg=new ComputeAMG(56);
			// The array holds northing at index 0 and easting at index 1, which is the order
			// `ComputeAMG.apply` reads.
			double[] latlng = amg.apply(new double[]{northing.value,easting.value}); //swap easting and northing!
			header.S.SG.setLatLng(latlng);
		}
    }

	class ComputeAMG implements Function<double[], double[]> {
		public final int zone;

		private ComputeAMG(int zn) {
			zone=zn;
		}

		@Override
		public double[] apply(double[] northing_easting) {
			// Builds a new transform on each call and sets its false easting and false northing
			// before converting. Any Throwable raised by the conversion becomes a null result.
			RedfearnTransform transform = new RedfearnTransform();
			transform.params.FALSE_EASTING=500000d;
			transform.params.FALSE_NORTHING=10000000d;
			try {
				double[] latlng=transform.ConvertToLL(zone, northing_easting[1], northing_easting[0]);
				return latlng;
			} catch (Throwable th) {
				return null;
			}
		}
	};

    public void bindTo(int colID, String fieldName) {
    	HeaderField sf=null;
    	// These two names bind to fields held inside this object rather than factory fields, so
    	// their values stay here for `close`.
    	if (fieldName.equalsIgnoreCase("SG_EPSG28356_easting")) {
			easting=new SG_EPSG28356();
			sf=easting;
		} else
		if (fieldName.equalsIgnoreCase("SG_EPSG28356_northing")) {
			northing=new SG_EPSG28356();
			sf=northing;
		} else {
			sf=HeaderFieldFactory.createField(fieldName, null);
		}

		if (sf==null) {
			// An unrecognised name clears the slot entirely.
			cols[colID] = null;
		} else {
			TabularUnknownStationColumn prev=cols[colID];
			if (prev==null) {
				cols[colID] = new TabularStationColumn(fieldName, sf, colID);
			} else {
				// When rebinding an existing column, its original label and description are kept,
				// and only the bound field changes.
				cols[colID] = new TabularStationColumn(prev.fieldName, sf, colID);
				cols[colID].description=prev.description;
			}
		}
    }
    	
	/**
	 * True when any bound column's field is an SI.
	 */
	public boolean hasStationID() {
		for (int colID=0; colID<cols.length; colID++) {
			if (cols[colID]!=null) {
				if (cols[colID] instanceof TabularStationColumn) {
					TabularStationColumn tsc=(TabularStationColumn)cols[colID];
					if (tsc.f instanceof SI) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void clear() {
		for (int colID=0; colID<cols.length;colID++) {
			cols[colID]=null;
		}
	}

	public List<TabularStationColumn> getKnownStationColumns() {
		ArrayList<TabularStationColumn> result=new ArrayList();
		for (int colID=0; colID<cols.length;colID++) {
			if (cols[colID] instanceof TabularStationColumn) {
				result.add((TabularStationColumn)cols[colID]);
			}
		}
		return result;
	}

	public static class TabularUnknownStationColumn {
		public final int colID;
		public final String fieldName;
		public String description;
		private String setValue;

		public TabularUnknownStationColumn(String label, int col) {
			this.fieldName = label;
			this.colID = col;
		}

		/**
		 * Records the value but returns false, which tells `applyOneField` callers that nothing
		 * reached the header.
		 */
		public boolean set(String value, RawTrafficDataHeader targetHeader) throws Exception {
			this.setValue=value;
			return false; //not applicable
		}

		public String getTypename() {
			return null;
		}

		public String toString() {
			return fieldName+":"+getTypename();
		}
	}

	public static class TabularStationColumn extends TabularUnknownStationColumn {
        public final HeaderField f;
		
		public TabularStationColumn(String label, HeaderField field, int colID) {
			super(label, colID);
			this.f=field;
		}

	    public boolean set(String value, RawTrafficDataHeader targetHeader) throws Exception {
	    	f.set(value, targetHeader);
	    	return true; //applicable
	    }

		public String getTypename() {
        	return f.getClass().getSimpleName();
        }
    }
	
	/**
	 * `set` parses the text as a double and keeps it on this instance. The target header is not
	 * touched until `close` uses the value.
	 */
	class SG_EPSG28356 extends HeaderField {
		private double value;

		public SG_EPSG28356() {
		}

		@Override
		public void set(String value, RawTrafficDataHeader result) {
			this.value= Double.parseDouble(value);
		}

		@Override
		public String get(RawTrafficDataHeader header) throws Exception {
			return Double.toString(value);
		}

		@Override
		public boolean isNumeric() {
			return true;
		}
	};
}
