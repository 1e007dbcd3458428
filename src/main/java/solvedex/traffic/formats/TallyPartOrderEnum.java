package solvedex.traffic.formats;

public enum TallyPartOrderEnum implements TallyPartOrder {
	TF, TC, TS;
}
