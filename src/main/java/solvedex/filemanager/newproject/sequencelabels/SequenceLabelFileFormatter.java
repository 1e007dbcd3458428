/*
 * Accumulates the sequence labels CSV in memory, one line per append after a fixed header, and
 * yields the lines in that order through iteration for the caller to store. Each line's columns
 * follow the header order. The date comes from dateUTC, the QR code from the CRM, and the
 * direction falls back to a layout name derived from the header.
 */
package solvedex.filemanager.newproject.sequencelabels;

import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.domod.WKChannelLayoutEnum;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 *	Builds the CSV lines of the sequence labels file, starting with the header line.
 */

public class SequenceLabelFileFormatter implements Iterable<String> {

	/**
	 * The header is index 0, so iteration always yields it first, even when nothing was appended.
	 */
	private final List<String> outputs  = new ArrayList<>();
	private final GCFM_CRM crm;
	
	public SequenceLabelFileFormatter(GCFM_CRM crm) {
		this.crm = crm;
		outputs.add("stationid,surveyid,counterid,date,qrcode,clientname,locationinfo,directionid,speedlimitkph");
	}
	
	public void append(long surveyID, String counterID, String dirID, long supplierID, long dateUTC, RawTrafficDataHeader header) {
		String outputline = toString(surveyID,  counterID,  dirID,  supplierID,  dateUTC, header);
		outputs.add(outputline);
	}
	
	private String toString(long surveyID, String counterID, String dirID, long supplierID, long dateUTC, RawTrafficDataHeader header) {
		String regionName = header.S.SL.getStationLabel(StationLabelElementField.regionname);
		SpeedLimit speedLimit = new SpeedLimit(header.S, header.F.FU); 
		String description = RawTrafficDataHeaderFunctionEnum.RouteRoadLabel.apply(header);
		StringBuilder result = new StringBuilder();
		result.append(header.S.SI.getValue());
		result.append(',');
		result.append(surveyID);
		result.append(',');
		result.append(counterID);
		result.append(',');
		result.append(RawFmtUtils.ISO8601_DATEONLY_format(dateUTC));
		result.append(',');
		// The QR code is looked up from the supplier and survey IDs together.
		result.append(crm.getPublicQRCodeForCounter(supplierID, surveyID));
		result.append(',');
		// The region name and the road label are wrapped in double quotes, so commas inside them
		// stay in one column.
		result.append('"');
		result.append(RawFmtUtils.notNull(regionName));
		result.append('"');
		result.append(',');
		result.append('"');
		result.append(RawFmtUtils.notNull(description)); 
		result.append('"');
		result.append(',');
		// When no direction came from the pasted row, the name of the header's channel layout is
		// used instead. If no layout is found, the column gets RawFmtUtils.notNull(null).
		if (dirID == null) {
			WKChannelLayoutEnum layout =  WKChannelLayoutEnum.get(header);
			if (layout != null) 
				dirID = layout.name(); 
		}
		
		result.append(RawFmtUtils.notNull( dirID));
		
		result.append(',');
		// The cast truncates any fraction, so 49.9 becomes 49.
		result.append( (int) speedLimit.getNominalLimitKph());

		return result.toString();
	}

	@Override
	public Iterator<String> iterator() { return outputs.iterator(); } 

}
