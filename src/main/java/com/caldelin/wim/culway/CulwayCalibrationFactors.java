package com.caldelin.wim.culway;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The Culway calibration factors by name: steer (steer axle factor), nlp (non-linear power),
 * sens (sensitivity, tonnes per strain unit), inf (influence length, metres) and det (detector
 * spacing, metres).
 */
public class CulwayCalibrationFactors extends HashMap<String, Double> {

	public static final String STEER = "steer";
	public static final String NLP = "nlp";
	public static final String SENS = "sens";
	public static final String INF = "inf";
	public static final String DET = "det";
	public static final String[] KEYS = { STEER, NLP, SENS, INF, DET };

	public CulwayCalibrationFactors() {
		put(STEER, 1.0);
		put(NLP, 1.0);
		put(SENS, 0.01);
		put(INF, 3.0);
		put(DET, 3.0);
	}

	public double getSteerFactor() { return get(STEER); }
	public void setSteerFactor(double v) { put(STEER, v); }
	public double getNonLinearPower() { return get(NLP); }
	public void setNonLinearPower(double v) { put(NLP, v); }
	public double getSensitivity() { return get(SENS); }
	public void setSensitivity(double v) { put(SENS, v); }
	public double getInfluenceLength() { return get(INF); }
	public void setInfluenceLength(double v) { put(INF, v); }
	public double getDetectorSpacing() { return get(DET); }
	public void setDetectorSpacing(double v) { put(DET, v); }

	/** Writes every factor into props under its name. */
	public void addInto(Properties props) {
		for (Map.Entry<String, Double> e : entrySet())
			props.setProperty(e.getKey(), Double.toString(e.getValue()));
	}
}
