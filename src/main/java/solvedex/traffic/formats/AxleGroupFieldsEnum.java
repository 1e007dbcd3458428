package solvedex.traffic.formats;

public enum AxleGroupFieldsEnum {
	gmass, gnaxles, gtypeid;
}
