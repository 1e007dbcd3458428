package solvedex.traffic.formats;

/** One part of a tally record, in the order the TO header gives. */
public interface TallyPartOrder extends IdDesc {
}
