package solvedex.tupiai.opencv;

/**
 * Enumerates the <b>subnet</b> of classifications returned by Coco NNs
 * relevant to traffic and transport
 * 
 * 
 */
public enum CocoClassificationEnum {
	/** coco classes, translated to WK class used for display */
	Person(0, 1, false) {
		@Override public boolean isPedestrian() { return true; }
	},
	Bike(1, 1, false) {
		@Override public boolean isPedestrian() { return true; }
	},
	Car(2, 0.8, true) {
		@Override public boolean isRoadVehicle() { return true; }
	},
	MBike(3, 0.8,false) {
		@Override public boolean isRoadVehicle() { return true; }
	},
	Bus(5, 0.8,true) {
		@Override public boolean isRoadVehicle() { return true; }
	},
	Truck(7, 0.8,true) {
		@Override public boolean isRoadVehicle() { return true; }
	};
	
	/**
	 * Holds the Coco class index, not the ordinal. Bus is 5 and Truck is 7, so get() searches
	 * values() rather than indexing.
	 */
	private final int index;
	/** represents the fraction of the bounding box of a single pixel NN detection that
	 * should be used to calculate the location [inexact estimate] because of perspective
	 * distortion for standing upright things that may be better represented by NN detection
	 * of their base because [typically] of inadequate (HD) video inputs
	 */
	public final double boundingBoxVerticalFraction;
	public final boolean isLargeVehicle;
	
	public int getTC() { return index; }
	CocoClassificationEnum(int classIndex, double boundingFraction, boolean isLargeVeh) { this.index = classIndex; this.boundingBoxVerticalFraction = boundingFraction; this.isLargeVehicle = isLargeVeh; }
	public static CocoClassificationEnum get(int classIndex) {
		for (CocoClassificationEnum e : values()) { if (e.index == classIndex) return e; }
		// Coco classes outside this subset, for example index 4, return null.
		return null;
	}
	
	public static boolean isLargeVehicle(int classIndex) {
		CocoClassificationEnum e = get(classIndex);
		// Classes outside the subset count as not large.
		return e==null ? false:e.isLargeVehicle;
	}
	
	/**
	 * return fraction [0<1] to use for the vertical direction of a bounding box taking into account the camera
	 * perspective. This is to get roughly a corner of the closest part of the bounding box.
	 * @param classIndex
	 */
	public static double getBoundingBoxVerticalFractionForPixel(int classIndex) {
		CocoClassificationEnum e = get(classIndex);
		// Classes outside the subset fall back to 0.8, the same fraction the vehicles use.
		return e==null ? 0.8 : e.boundingBoxVerticalFraction;
	}
	
	public boolean isPedestrian() { return false; }
	public boolean isRoadVehicle() { return false; }

}
