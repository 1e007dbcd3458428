/*
 * Turns the station's AADT into annual vehicle-distance travelled: AADT × 365 × path length in km
 * × the units factor. The result is null when either input is missing, and parameters go to the
 * inner AADT field.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

public class GCFValueField_VKT extends GCFValueField {

	private final GCFValueField_AADT AADT = new GCFValueField_AADT();
	public VDTUnits units = VDTUnits.vkt;
	
	

	GCFValueField_VKT()
	{
		this.format = GCFValueFieldFormats.getAsInteger();
	}
	
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
		
		Number aadt = AADT.doComputeValue(file);
		if (aadt == null)
			return null;
		Double lengthKm = file.header().S.SL.getStationLabel(StationLabelElementField.pathlength, null);
		if (lengthKm == null)
			return null;				
		// Example: an AADT of 1000 on a 2 km path gives 730000 vkt, or about 453602 with vmt.
		return 365. * aadt.doubleValue() * lengthKm * units.factor; 
	}

	@Override
	protected void applyParam(String p) throws Exception {
		
		AADT.applyParam(p);
	}
	@Override
	protected void applyFormat(String f) throws Exception
	{
		this.format = GCFValueFieldFormats.getFormat(f);
	}
	public enum VDTUnits
	{
		vkt(1),
		/**
		 * Miles per kilometre, which converts the km result to miles.
		 */
		vmt(0.6213727366498067);
		public final double factor;
		private VDTUnits(double f) { this.factor = f;}
	}
}
