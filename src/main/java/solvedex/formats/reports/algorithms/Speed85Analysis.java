package solvedex.formats.reports.algorithms;

/**
 * Compares the 85th percentile speed of a site with its speed limit.
 */
public class Speed85Analysis {
	/**
	 * @return km/h by which the 85th percentile speed exceeds the limit, negative when below it, or
	 *         null when no limit is known
	 */
	public static Number compute(double speed85Kph, double limitKph) {
		if (limitKph <= 0)
			return null;
		return speed85Kph - limitKph;
	}
}
