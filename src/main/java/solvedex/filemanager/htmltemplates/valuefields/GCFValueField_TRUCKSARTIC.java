/*
 * Reports articulated trucks for both directions as a count, or as a percentage or fraction of
 * motorized vehicles, reusing TruckValueParam from the trucks field.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsclass_values_dirto;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_TRUCKSARTIC extends GCFValueField {

	private GCFValueField_TRUCKS.TruckValueParam tvp = GCFValueField_TRUCKS.TruckValueParam.total;
	
	GCFValueField_TRUCKSARTIC()
	{
		this.format = GCFValueFieldFormats.getAsInteger();
	}
	public void applyParam(String p) 
	{
		this.tvp = GCFValueField_TRUCKS.TruckValueParam.valueOf(p);
	}
	public void applyFormat(String p) 
	{
		this.format = GCFValueFieldFormats.getFormat(p);
	}

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception 
	{
		statsclass_values_dirto MAGIC_REPORT = new statsclass_values_dirto();

		// Initialises the report with its own computation options and then creates it from the
		// file's data; the result is read from statsclass_by_dirto.both afterwards.
		MAGIC_REPORT.doInit(file.fileName, file.data, MAGIC_REPORT.createComputationOptions());
		
		MAGIC_REPORT.doCreate(file.fileName, file.data);
		
		return this.tvp.computeArticulated(MAGIC_REPORT.statsclass_by_dirto.both);
	}

}
