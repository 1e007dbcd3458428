package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYZPoint;

import java.util.function.ToDoubleBiFunction;

/**
 * Implement function fo calculating the "distance" in colour space between two 
 * RGB colour values - reduced to XYZ and Lab as an approximation of the human perceptible 
 * colour difference using the CIE76 algorithm.
 * 
 * <p>Most of the brightness differences in Lab space are attributable to the 'L' component. 
 * Keep in mind that visible difference between two colors is about a 'DeltaE of 2.3', which is just 
 * over one Lab-space Euclidean unit.
 * 
 */
public class ComputeColorDeltaE implements ToDoubleBiFunction<RGBColor,RGBColor> {
	
	/** compute the Delta E for two colour points
	 * 
	 */
	@Override
	public double applyAsDouble(RGBColor RGB1, RGBColor RGB2) {
		CIELabColorValues lab1 = convertToLab(RGB1) ;
		CIELabColorValues lab2 = convertToLab(RGB2);
		return compareLab(lab1, lab2);
	}

	/**
	 * Return the difference between two CIE Lab colour points
	 * @param Lab1
	 * @param Lab2
	 */
	public double compareLab(
            final CIELabColorValues Lab1, 
            final CIELabColorValues Lab2) {
        // CIE76 is the plain Euclidean distance in Lab. Black (L=0) against white (L≈100) gives
        // about 100.
        return Math.sqrt(
                diffSquare(Lab1.L, Lab2.L)
                + diffSquare(Lab1.a, Lab2.a)
                + diffSquare(Lab1.b, Lab2.b));
    }

    double diffSquare(final double L1, final double L2) {
        return (L2 - L1) * (L2 - L1);
    }

    public static class CIELabColorValues {
        public double L;
        public double a;
        public double b;
        
        public CIELabColorValues() {}
        public CIELabColorValues(double L, double a, double b) { this.L=L; this.a=a; this.b=b; }
        
        @Override
        public String toString() { return L+" "+a+" "+b; }
    }

    public enum StandardValenceEnum {
    	D50_2(96422.0, 100.0, 82521.0),
    	D50_10(96720.0, 100.0, 81427.0),
    	D65_2(95047.0, 100.0, 108883.0),
    	D65_10(94811.0, 100.0, 107304.0);
    	public final XYZPoint valence = new XYZPoint();
    	StandardValenceEnum(double X, double Y, double Z) { valence.x = X; valence.y = Y; valence.z = Z;}
    }

    public static CIELabColorValues convertToLab(final RGBColor color) {
        return xyzToLab(colorToXyz(color));
    }

    public static XYZPoint colorToXyz(final RGBColor color) {

        // Channels are 0-255. Dividing by 255 gives 0-1 before gamma expansion.
        double r = pivotRgb(color.R / 255.0);
        double g = pivotRgb(color.G / 255.0);
        double b = pivotRgb(color.B / 255.0);

        XYZPoint result = new XYZPoint();
        // sRGB-to-XYZ matrix for D65. Because pivotRgb scales by 100, white (255,255,255) gives
        // X≈95.05, Y=100 and Z≈108.9, matching the reference white.
        result.x = r * 0.4124 + g * 0.3576 + b * 0.1805 ;
        result.y = r * 0.2126 + g * 0.7152 + b * 0.0722 ;
        result.z = r * 0.0193 + g * 0.1192 + b * 0.9505 ;
        return result;
    }

    public static CIELabColorValues xyzToLab(
            final XYZPoint xyz) {

        // This must match the white point of the RGB matrix so that white maps to L=100 and a=b=0.
        // StandardValenceEnum is not used here.
        final double REF_X = 95.047; // Observer= 2°, Illuminant= D65
        final double REF_Y = 100.0;
        final double REF_Z = 108.883;

        double x = pivotXyz(xyz.x / REF_X);
        double y = pivotXyz(xyz.y / REF_Y);
        double z = pivotXyz(xyz.z / REF_Z);

        return new CIELabColorValues(116 * y - 16, 500 * (x - y), 200 * (y - z));
    }

    private static double pivotRgb(
            final double n) {
        // sRGB gamma expansion. Inputs at or below 0.04045 use the linear segment, and the output
        // range is 0-100.
        return (n > 0.04045 ? Math.pow((n + 0.055) / 1.055, 2.4) : n / 12.92) * 100.0;
    }

    private static double pivotXyz(
            final double n) {
        double cubeRoot = Math.cbrt(n);
        // Below 0.008856 the linear segment replaces the cube root. For black, n=0 gives 16/116,
        // so L = 116*16/116 - 16 = 0.
        return n > 0.008856 ? cubeRoot : (7.787 * n) + (16.0 / 116);
    }

    /**
     * Class defines human eyeball response colour differences
     * 
     * <p>While colour delta value of 2.3 is sometimes quoted as the human perception threshold, this is much higher 
     * than can be observed with side to side comparsions, and is more indicative of requirement of a perceived threshold 
     * for a colour difference to be nominated as distinct and will be far outside the level of adjacent frame hand tagging 
     * colour shifts.
     * 
     */
    public enum DifferenceRatingEnum {
    	/** 1 - Colour differences that humans are no longer capable of discriminating */
    	Imperceptible(1),
    	/** 2 - Colour differences that humans can percieve on close observation */
    	CloseObservation(2),
    	/** 10 - Colour differences that humans can percieve at a quick glance */
    	Glance(10),
    	/** 49 - Colour differences that are more similar than opposite */
    	Similar(49),
    	/** 100 - Colour differences that humans percieve as being different */
    	Dissimilar(100);
    	public final double thresholdValue;
    	DifferenceRatingEnum(double threshold) {
    		thresholdValue = threshold;
    	}
    	public static DifferenceRatingEnum getRating(double value) {
    		for(DifferenceRatingEnum m : values()) {
    			// Thresholds ascend, so the first one at or above the value is the tightest
    			// rating. For example 5.0 gives Glance, and anything above 100 falls through to
    			// Dissimilar.
    			if (value <= m.thresholdValue) return m;
    		}
    		return Dissimilar;
    	}
    }
}
