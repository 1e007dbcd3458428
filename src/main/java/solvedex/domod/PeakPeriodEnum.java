/*
 * Splits the day by minute of day: AM covers 0 to 720 and PM covers 720 to 1440.
 */
package solvedex.domod;

public enum PeakPeriodEnum {
	AM	(0,	12*60),
	PM	(12*60,	24*60);

	public final int startMinute;
	public final int endMinute;

	PeakPeriodEnum(int sm,int em){
		this.startMinute = sm;
		this.endMinute = em;
	}

}
