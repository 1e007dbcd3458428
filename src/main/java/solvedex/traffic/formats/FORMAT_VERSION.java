package solvedex.traffic.formats;

/** Constants of the file format version. */
public class FORMAT_VERSION {
}
