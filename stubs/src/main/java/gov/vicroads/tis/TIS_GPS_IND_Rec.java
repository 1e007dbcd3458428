// Stand-in for the outside VicRoads TIS library: a row of the GPS file, where a site was counted.
package gov.vicroads.tis;

public class TIS_GPS_IND_Rec extends TIS_DataRecord {
	public double LATITUDE, LONGITUDE;

	@Override
	public TIS_FileTypes getFileType() {
		return TIS_FileTypes.GPS;
	}

	@Override
	public Object[] values() {
		return withCommon(LATITUDE, LONGITUDE);
	}
}
