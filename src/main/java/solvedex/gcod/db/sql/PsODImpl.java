/*
 * Base for the SQL store objects, keeping only their region code.
 */
package solvedex.gcod.db.sql;

public class PsODImpl {
	protected final String regionCode;
	public PsODImpl(ODSQLDatabase odsqlDatabase, String regionCode) {
		this.regionCode = regionCode;
	}
}
