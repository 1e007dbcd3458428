// Stand-in for the outside VicRoads TIS library: a row of the contractor NOTES file.
package gov.vicroads.tis;

public class TIS_NOTES_IND_Rec extends TIS_DataRecord {
	public String ROAD;
	public String NOTES;

	@Override
	public TIS_FileTypes getFileType() {
		return TIS_FileTypes.NOTES;
	}

	@Override
	public Object[] values() {
		return withCommon(ROAD, NOTES);
	}
}
