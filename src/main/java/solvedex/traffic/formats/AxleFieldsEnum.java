package solvedex.traffic.formats;

public enum AxleFieldsEnum {
	aspace, amass;
}
