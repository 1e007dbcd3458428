// Stand-in for the outside serialwrapper library (serial ports of counting devices); no device driver is behind it.
package serialwrapper;

public class WrapperFactory {
	public static String getVersion() {
		return "stand-in, no serial driver";
	}
}
