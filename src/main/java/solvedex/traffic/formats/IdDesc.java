package solvedex.traffic.formats;

/** Something with an identifier and a readable description, for lists of choices. */
public interface IdDesc {
	String getId();
	String getDescription();
}
