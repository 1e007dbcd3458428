package solvedex.traffic.formats;

/** The T records of a header: how tallies are recorded (TD, TO, TF, TC, TS, TL). */
public class TallyRecordsDef {

	/** A tally was met while no tally duration (TD) is set. */
	public static class NoTDException extends Exception {
		public NoTDException() {
			super("Tally record without a tally duration (TD)");
		}
	}

	/** The TO record: the order of the parts in each tally record. */
	public static class PartOrder {
		private TallyPartOrder[] order = TallyPartOrderEnum.values();

		public void set(TallyPartOrder[] order) { this.order = order; }

		public TallyPartOrder[] get() { return order; }
	}

	public TallyDurationEnum TD = TallyDurationEnum.off;
	public final PartOrder TO = new PartOrder();
	public final TallyCountDef TF = new TallyCountDef();
	public final ClassifiedVehTypeDef TC = new ClassifiedVehTypeDef();
	public final ClassifiedDef TS = new ClassifiedDef();
	public final ClassifiedVehTypeDef TL = new ClassifiedVehTypeDef();

	/** True when tallies are recorded, that is a tally duration is set. */
	public boolean isRecording() {
		return TD != TallyDurationEnum.off;
	}

	/** A new empty tally with bins for the recorded classifications. */
	public VehicleTallyRec create(int channelID, int periodID, long timeAtHour) throws NoTDException {
		if (!isRecording()) throw new NoTDException();
		return new VehicleTallyRec(channelID, TD, periodID, timeAtHour, bins(TC), bins(TL), bins(TS));
	}

	private static int bins(ClassifiedDef def) {
		return def.isRecording() ? def.getMaximumBin() + 1 : 0;
	}
}
