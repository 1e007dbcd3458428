package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyFieldNamespaceEnum;

/**
 * A time series of any tally field, one series per channel. Its report key names the field, made
 * by TFReportID.getKey.
 */
public class channel_tf_time extends SingleTFReport {
	private final TallyCountField field;

	public channel_tf_time(TallyCountField field) {
		this.field = field;
	}

	/** Report keys for tally fields: "channel_tf_time_" and the field ID. */
	public static class TFReportID {
		public static final String PREFIX = "channel_tf_time_";

		public static String getKey(String TF_value) {
			return PREFIX + TF_value.trim();
		}

		public static String getTF(String key) {
			return key.substring(PREFIX.length());
		}
	}

	public static boolean matches(String reportKey) {
		return reportKey != null && reportKey.startsWith(TFReportID.PREFIX) && reportKey.length() > TFReportID.PREFIX.length();
	}

	/** The report of a key that matches. */
	public static channel_tf_time create(String reportKey) {
		return new channel_tf_time(TallyFieldNamespaceEnum.parse(TFReportID.getTF(reportKey)));
	}

	@Override
	public String getKey() {
		return TFReportID.getKey(field.getId());
	}

	@Override
	public TallyCountField getTalliedProperty() {
		return field;
	}

	@Override
	protected NumericReportHelper.ListSeriesData createSeries() {
		return new NumericReportHelper.SeriesComputerByChannel();
	}
}
