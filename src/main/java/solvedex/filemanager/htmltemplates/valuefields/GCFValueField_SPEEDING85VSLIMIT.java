/*
 * Compares the 85th-percentile speed with the station's nominal speed limit. An inner
 * GCFValueField_SPEEDPERCENTILE supplies the speed and receives both the param and the format.
 * Speed85Analysis.compute then turns the speed and the limit in km/h into the result.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.algorithms.Speed85Analysis;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpeedLimit;

public class GCFValueField_SPEEDING85VSLIMIT extends GCFValueField {

	final GCFValueField_SPEEDPERCENTILE delegate = new GCFValueField_SPEEDPERCENTILE();
	@Override
	protected void applyParam(String p) throws Exception {
		
		delegate.applyParam(p);
	}
	@Override
	protected void applyFormat(String f) throws Exception
	{
		delegate.applyFormat(f);
	}

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename value) throws Exception {
		
		// A null speed returns null before any speed-limit lookup.
		Number _85thPercentileSpeed = delegate.apply(value);
		if (_85thPercentileSpeed == null)
			return null;
		
		SpeedLimit sl = new SpeedLimit(value.header().S,value.header().F.FU);
		
		return Speed85Analysis.compute(_85thPercentileSpeed.doubleValue(), sl.getNominalLimitKph());
	}

}
