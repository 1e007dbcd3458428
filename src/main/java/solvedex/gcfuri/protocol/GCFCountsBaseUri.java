package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.GeoType;

import java.util.Map;

/**
 * An address of count data. Parameters: uri_response_vv (include the individual vehicles),
 * uri_response_duration (how many periods from the start) and uri_response_ca (how the
 * channels are combined).
 */
public abstract class GCFCountsBaseUri extends GCFUri {
	private boolean observations;
	/**
	 * Defaults to 1, which getParams leaves out of the query; only 2 or more is written, e.g. 3
	 * gives uri_response_duration=3.
	 */
	private int duration = 1;
	private ChannelAggregationEnum channelAggregation;

	protected GCFCountsBaseUri(GeoType type, String id) {
		super(type, id);
	}

	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.gcf; }

	public boolean getObservations() { return observations; }
	public void addObservations(boolean value) { observations = value; }

	public int getDuration() { return duration; }
	public void setDuration(int value) { duration = value; }

	public boolean hasChannelAggregation() { return channelAggregation != null; }
	public ChannelAggregationEnum getChannelAggregation() { return channelAggregation; }
	public void setChannelAggregation(ChannelAggregationEnum value) { channelAggregation = value; }

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		if (observations) result.put("uri_response_vv", "true");
		if (duration > 1) result.put("uri_response_duration", Integer.toString(duration));
		if (channelAggregation != null) result.put("uri_response_ca", channelAggregation.name());
		return result;
	}

	@Override
	protected boolean setParam(String key, String value) {
		switch (key) {
		// parseBoolean gives false for anything but "true" in any case; the parser passes "true"
		// for a key written without '='.
		case "uri_response_vv": observations = Boolean.parseBoolean(value); return true;
		case "uri_response_duration": duration = Integer.parseInt(value); return true;
		// valueOf needs the exact constant name and throws IllegalArgumentException otherwise, as
		// parseInt above throws NumberFormatException on text that is not a number.
		case "uri_response_ca": channelAggregation = ChannelAggregationEnum.valueOf(value); return true;
		default: return super.setParam(key, value);
		}
	}
}
