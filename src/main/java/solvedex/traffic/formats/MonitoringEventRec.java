package solvedex.traffic.formats;

/** A monitoring event of the equipment or the counting (for example "completed"), with an optional text. */
public class MonitoringEventRec extends RawTrafficDataTrafficElement {
	public String eventTypeID;
	public String text;

	public MonitoringEventRec() {
	}

	public MonitoringEventRec(long time) {
		this.time = time;
	}

	public MonitoringEventRec(int channelID, long time, String eventTypeID, String text) {
		this(time);
		this.channelID = channelID;
		this.eventTypeID = eventTypeID;
		this.text = text;
	}

	public String getEventTypeID() { return eventTypeID; }
}
