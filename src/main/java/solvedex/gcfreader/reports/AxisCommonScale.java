package solvedex.gcfreader.reports;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.algorithms.MinMaxDouble;
import solvedex.formats.reports.compiler.AttributeEnum;

/** 
 * Keep track of the min/max range and domain possible for the fragment.
 * Used to force all dia or hrg charts to the same min/max/tick interval scale
 * in one fragment.
 */
public class AxisCommonScale
{
	private final String fragmentID;
	
	public AxisCommonScale(FragmentComputationOptions opts)
	{
		this.fragmentID = opts.getFragmentID();

		// Each property falls back to the current value, 0, when absent; isAuto() then holds until
		// max exceeds min.
		this.yaxis.min = opts.getFragmentProperty(AttributeEnum.yaxis_minimum.name()).asDouble(this.yaxis.min);
		this.yaxis.max = opts.getFragmentProperty(AttributeEnum.yaxis_maximum.name()).asDouble(this.yaxis.max);
		this.xaxis.min = opts.getFragmentProperty(AttributeEnum.xaxis_minimum.name()).asDouble(this.xaxis.min);
		this.xaxis.max = opts.getFragmentProperty(AttributeEnum.xaxis_maximum.name()).asDouble(this.xaxis.max);
	}
	
	public void saveTo(FragmentComputationOptions target)
	{
		// minimums are only saved when non-zero
		if (this.yaxis.min != 0)
			target.setFragmentProperty(AttributeEnum.yaxis_minimum.name(), (int)this.yaxis.min);
		target.setFragmentProperty(AttributeEnum.yaxis_maximum.name(), (int)this.yaxis.max);
		if (this.xaxis.min != 0)
			target.setFragmentProperty(AttributeEnum.xaxis_minimum.name(), (int)this.xaxis.min);
		target.setFragmentProperty(AttributeEnum.xaxis_maximum.name(), (int)this.xaxis.max);

	}
	

	public String getFragmentID()
	{
		return this.fragmentID;
	}

	public double range()
	{
		return yaxis.width();
	}

	public double domain()
	{
		return xaxis.width();
	}
	
	public static class AxisCommonScaleElement extends MinMaxDouble
	{
		public AxisCommonScaleElement()
		{
			super(0d, 0d);
		}

		/** true when no explicit scale is set (min >= max) */
		public boolean isAuto()
		{
			// This also treats a reversed pair as automatic, not only the cleared 0,0 state.
			return min >= max;
		}
		
		public void clear() { set(0d, 0d); }

		/** Return range or domain */
		public double width()
		{
			return getSpread();
		}

		/**
		 * Compute the interval between tick marks: the largest power of 10
		 * not above the width, divided by 5 when the width spans fewer than
		 * 3 such units.
		 *
		 * @return the tick unit, or 1000 when the width is not positive.
		 */
		public double tickunit()
		{
			double range = width();
			if (range <= 0)
				// just need any number
				return 1000d;
	
			// For a width of 250: log10 is about 2.4, the floor is 2, and the unit is 100. 250/100
			// = 2.5 is below 3, so the tick becomes 20.
			double lg = Math.log10(range);
			double ceil = Math.floor(lg);
			double ret = Math.pow(10d, ceil);
			double n_ticks_hoped_for = range / ret;
	
			if (n_ticks_hoped_for < 3)
				ret /= 5.0d;
	
			return ret;
		}
		
		public boolean isLinearOrLog = true;
	}

	
	public final AxisCommonScaleElement xaxis = new AxisCommonScaleElement();
	public final AxisCommonScaleElement yaxis = new AxisCommonScaleElement();
}
