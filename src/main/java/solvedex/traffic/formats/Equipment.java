package solvedex.traffic.formats;

/** The SE records: equipment details of the station and its channels. */
public class Equipment {
}
