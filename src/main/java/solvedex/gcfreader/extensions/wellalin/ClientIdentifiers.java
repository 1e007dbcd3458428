/*
 * Reads and writes a station's external identifiers, stored as other-system labels in the
 * station's SL under keys taken from ClientIdentifiersEnum names. Station-level values (asset,
 * survey, sequence, approval and TMP IDs) use station labels, while location IDs use per-channel
 * labels. Static getters read a station without building a wrapper, and copy transfers the five
 * station-level values from one station to another.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabels;

public class ClientIdentifiers {

	private final RawTrafficDataStation S;
	
	/**
	 * Constant names are the stored label keys via name(), so renaming a constant changes which
	 * stored values are found. tsproc_estadt also serves as the record name in
	 * EstimatedADTAtStation.
	 */
	public static enum ClientIdentifiersEnum {
		tsproc_loggersiteid,
		tsproc_clientsurveyid,
		tsproc_sequenceid,
		tsproc_approvalid,
		tsproc_stlayout,
		tsproc_estadt,
		tsproc_tmpid,
		tslocid,
		tslocidclient,
		tssurveyid,
		intid
	}
	
	public ClientIdentifiers(RawTrafficDataStation s) {
		S = s;
	}
	
	public String getAssetID() {
		return S.SL.getOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_loggersiteid.name());
	}
	public void setAssetID(String value) {
		S.SL.addOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_loggersiteid.name(), value);
	}
	public boolean hasAssetID() {
		return getAssetID() != null;
	}

	public String getSurveyID() {
		return getSurveyID(S);
	}
	
	/**
	 * The literal key equals ClientIdentifiersEnum.tssurveyid's name. A missing label or
	 * non-numeric text returns 0, since Long.parseLong throws on null or bad input.
	 */
	public static long getTSSurveyID(RawTrafficDataStation S) {
		try {
			return Long.parseLong(S.SL.getOtherSystemStationLabel("tssurveyid"));
		}
		catch(Exception ed) {
		}
		return 0;
	}
	
	public static String getSurveyID(RawTrafficDataStation S) {
		return S.SL.getOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_clientsurveyid.name());
	}
	public void setSurveyID(String value) {
		S.SL.addOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_clientsurveyid.name(), value);
	}
	public boolean hasSurveyID() {
		return getSurveyID() != null;
	}

	
	public String getSurveySequenceID() {
		return getSurveySequenceID(S);
	}
	public static String getSurveySequenceID(RawTrafficDataStation S) {
		return S.SL.getOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_sequenceid.name());
	}
	/**
	 * Returns 0 when the sequence ID is absent or not a whole number, e.g. "12a".
	 */
	public long getSurveySequenceIDAsLong() {
		try {
			return Long.parseLong(getSurveySequenceID());
		}
		catch(Exception ex) {
			return 0;
		}
	}

	public void setSurveySequenceID(String value) {
		S.SL.addOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_sequenceid.name(), value);		
	}
	/**
	 * Stored as decimal text, so 7 becomes "7".
	 */
	public void setSurveySequenceID(int sequenceID) {
		setSurveySequenceID(Integer.toString(sequenceID));
	}	
	
	public String getSurveyApprovalID() {
		return S.SL.getOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_approvalid.name());
	}
	public void setSurveyApprovalID(String value) {
		S.SL.addOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_approvalid.name(), Nullifier.adjustDelimiter(value,' '));
	}
	
	
	public String getTMPID() {
		return S.SL.getOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_tmpid.name());
	}
	public void setTMPID(String value) {
		S.SL.addOtherSystemStationLabel(ClientIdentifiersEnum.tsproc_tmpid.name(), value);
	}
	
	// these are long values; the client location IDs are kept separately as text
	public long getChannelLocID(int channelID) {
		StationLabels.OtherSystemIDLabelTextValue l = S.SL.getOtherSystemChannelLabel(ClientIdentifiersEnum.tslocid.name(), channelID);
		if (l != null) {
			// Unlike the survey ID getters, non-numeric label text throws NumberFormatException to
			// the caller; only a missing label returns 0.
			return Long.parseLong(l.getSystemValueID());
		}
		return 0;
	}

	/**
	 * Tries the to-directions nw, n, ne, e in that order and uses the first channel of the first
	 * direction that has one. If that channel has no client location label, the result is null
	 * without trying later directions.
	 */
	public String getChannelClientLocID_NorE() {
		for(ChannelDirEnum to :new ChannelDirEnum[]{ChannelDirEnum.nw, ChannelDirEnum.n, ChannelDirEnum.ne, ChannelDirEnum.e}){
			ChannelData channel = S.getChannelsInToDirection(to).getFirstChannel();
			if (channel != null) {
				return getChannelClientLocID(channel.getChannelID());
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getChannelClientLocID_NorE, over se, s, sw, w.
	 */
	public String getChannelClientLocID_SorW() {
		for(ChannelDirEnum to:new ChannelDirEnum[]{ChannelDirEnum.se, ChannelDirEnum.s, ChannelDirEnum.sw, ChannelDirEnum.w}){
			ChannelData channel = S.getChannelsInToDirection(to).getFirstChannel();
			if (channel != null) {
				return getChannelClientLocID(channel.getChannelID());
			}
		}
		return null;		
	}
	
	public String getChannelClientLocID(int channelID) {
		StationLabels.OtherSystemIDLabelTextValue l = S.SL.getOtherSystemChannelLabel(ClientIdentifiersEnum.tslocidclient.name(), channelID);
		return l != null ? l.getSystemValueID() : null;
	}

	
	public boolean hasSurveySequenceID() {
		return getSurveySequenceID() != null;
	}
	
	/**
	 * Copies only the five station-level values, null ones included. Channel location IDs, the TS
	 * survey ID and the estimated ADT are left untouched; EstimatedADTAtStation has its own copy.
	 */
	public static void copy(RawTrafficDataStation src, RawTrafficDataStation dest) {
		ClientIdentifiers s = new ClientIdentifiers(src);
		ClientIdentifiers d = new ClientIdentifiers(dest);
		
		d.setAssetID(s.getAssetID());
		d.setSurveyID(s.getSurveyID());
		d.setSurveySequenceID(s.getSurveySequenceID());
		d.setTMPID(s.getTMPID());
		d.setSurveyApprovalID(s.getSurveyApprovalID());
	}
	
	@Override
	public String toString() {
		return "assetid=" + getAssetID() + " surveyid=" + getSurveyID() + " sequenceid=" + getSurveySequenceID()+
				" tmpid=" + getTMPID() + " approvalid="+getSurveyApprovalID();
	}

	public RawTrafficDataStation S() {
		return S;
	}
}
