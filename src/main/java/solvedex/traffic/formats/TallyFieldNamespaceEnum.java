package solvedex.traffic.formats;

public enum TallyFieldNamespaceEnum {
	userdefined;
}
