package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Records (vehicles or detections) per day, one series per channel.
 */
public class channel_count_date extends channel_count_time {
	public channel_count_date() {
		super(TallyDurationEnum.day);
	}
}
