/*
 * Holds one shared registry of text icons, grouped in nested classes, and two global settings that
 * decide which form every icon shows. AsciiIcon.getDescription reads highRes and driveRight on
 * each call, so one init call switches all icons at once. Each icon is made through icon(), which
 * also adds it to the list that values() returns. The static block loads every group so that this
 * list is complete.
 */
package solvedex.domod;

import java.util.ArrayList;
import java.util.List;

/**
 * The text icons shown in tables, labels and menus.
 */
public final class AsciiIcons {
	/**
	 * These are shared by every AsciiIcon and are read at display time, not copied when an icon is
	 * made.
	 */
	private static boolean highRes = true;
	private static boolean driveRight = true;
	/**
	 * This is filled only through icon(). The order follows the order in which the nested groups
	 * are initialised.
	 */
	private static final List<AsciiIcon> ALL = new ArrayList<>();

	private AsciiIcons() {}

	public static void init(boolean useHighResolution, boolean driveRightOrLeft) {
		highRes = useHighResolution;
		driveRight = driveRightOrLeft;
	}

	public static boolean useHighOrLowRes() { return highRes; }

	public static boolean driveRightOrLeft() { return driveRight; }

	/**
	 * This returns the live list rather than a copy, so callers see later additions and can change
	 * it.
	 */
	public static List<AsciiIcon> values() { return ALL; }

	/**
	 * Icons that do not depend on the side of the road use the same high resolution form for both
	 * sides.
	 */
	static AsciiIcon icon(String id, String high, String low) {
		return icon(id, high, high, low);
	}

	static AsciiIcon icon(String id, String highRight, String highLeft, String low) {
		AsciiIcon result = new AsciiIcon(id, highRight, highLeft, low);
		ALL.add(result);
		return result;
	}

	/**
	 * Each nested class is one icon group. The ID prefix repeats the class name, for example
	 * "flow.N", so IDs stay unique across groups.
	 */
	public static final class flow {
		public static final AsciiIcon
			N = icon("flow.N", "\u2191", "N"),
			S = icon("flow.S", "\u2193", "S"),
			E = icon("flow.E", "\u2192", "E"),
			W = icon("flow.W", "\u2190", "W"),
			N_S = icon("flow.N_S", "\u21C5", "\u21F5", "NS"),
			E_W = icon("flow.E_W", "\u21C4", "\u21C6", "EW"),
			N_N = icon("flow.N_N", "\u21C8", "NN"),
			S_S = icon("flow.S_S", "\u21CA", "SS"),
			E_E = icon("flow.E_E", "\u21C9", "EE"),
			W_W = icon("flow.W_W", "\u21C7", "WW");
	}

	public static final class intersection {
		public static final AsciiIcon
			nesw = icon("intersection.nesw", "\u253C", "+"),
			nse = icon("intersection.nse", "\u251C", "|-"),
			nsw = icon("intersection.nsw", "\u2524", "-|"),
			ewn = icon("intersection.ewn", "\u2534", "_|_"),
			ews = icon("intersection.ews", "\u252C", "T"),
			roundabout = icon("intersection.roundabout", "\u27F2", "\u27F3", "O"),
			Nu = icon("intersection.Nu", "\u21B6", "\u21B7", "Nu"),
			Eu = icon("intersection.Eu", "\u21B6", "\u21B7", "Eu"),
			Su = icon("intersection.Su", "\u21B6", "\u21B7", "Su"),
			Wu = icon("intersection.Wu", "\u21B6", "\u21B7", "Wu"),
			Nx = icon("intersection.Nx", "\u21E1", "Nx"),
			Ex = icon("intersection.Ex", "\u21E2", "Ex"),
			Sx = icon("intersection.Sx", "\u21E3", "Sx"),
			Wx = icon("intersection.Wx", "\u21E0", "Wx");
	}

	public static final class layout {
		public static final AsciiIcon
			ch2 = icon("layout.ch2", "\u2461", "2"),
			ch3 = icon("layout.ch3", "\u2462", "3"),
			ch4 = icon("layout.ch4", "\u2463", "4"),
			ch5 = icon("layout.ch5", "\u2464", "5"),
			ch6 = icon("layout.ch6", "\u2465", "6"),
			twodetectors_ew = icon("layout.twodetectors_ew", "\u21C6", "\u21C4", "2EW");
	}

	public static final class process {
		public static final AsciiIcon
			checked = icon("process.checked", "\u2714", "Y"),
			failed = icon("process.failed", "\u2718", "X"),
			unknownload = icon("process.unknownload", "?", "?"),
			gpslocated = icon("process.gpslocated", "\u2316", "GPS");
	}

	public static final class vclass {
		public static final AsciiIcon
			car = icon("vclass.car", "\uD83D\uDE97", "C"),
			motorcycle = icon("vclass.motorcycle", "\uD83C\uDFCD", "M"),
			bus = icon("vclass.bus", "\uD83D\uDE8C", "B"),
			pedestrian = icon("vclass.pedestrian", "\uD83D\uDEB6", "P"),
			bike = icon("vclass.bike", "\uD83D\uDEB2", "K");
	}

	public static final class asset {
		public static final AsciiIcon
			image = icon("asset.image", "\uD83D\uDDBC", "IMG"),
			videocamera = icon("asset.videocamera", "\uD83C\uDFA5", "CAM");
	}

	static {
		// loading every group fills the list that values() returns
		for (Class<?> group : AsciiIcons.class.getDeclaredClasses()) {
			// Class.forName with initialize set to true runs each group's static fields, and so
			// its icon() calls. Without this, values() would hold only the groups already touched.
			// If a group is the first to be touched, its own load returns at once here, and its
			// icons are added after this block.
			try {
				Class.forName(group.getName(), true, AsciiIcons.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
