package solvedex.traffic.formats;

/** The namespaces of tally field IDs. */
public enum TallyFieldNamespaceEnum {
	trafficmonitoring {
		@Override public TallyCountField fromField(String id) { return TrafficMonitoringTallyFieldNamespace.valueOf(id); }
	},
	userdefined {
		@Override public TallyCountField fromField(String id) { return new UserDefinedTallyField(id); }
	};

	/** The field of this namespace with the given ID. */
	public abstract TallyCountField fromField(String id);

	/** The field a TF header names: a traffic monitoring field when known, else a user defined one. */
	public static TallyCountField parse(String id) {
		for (TrafficMonitoringTallyFieldNamespace f : TrafficMonitoringTallyFieldNamespace.values()) {
			if (f.getId().equals(id)) return f;
		}
		return userdefined.fromField(id);
	}
}
