package solvedex.domod;

import java.util.Random;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;

public class PseudoRandomNumberGenerator implements DoubleSupplier {

	/**
	 * A fixed seed gives the same sequence every run, so generated data is reproducible.
	 */
	private final Random wheel = new Random(149);

	@Override
	public double getAsDouble() {
		return wheel.nextDouble();
	}



	public static IntSupplier newCategoryGenerator(double[] distributionOfEachCategory) {
		return new CategoryGenerator(distributionOfEachCategory,new PseudoRandomNumberGenerator());
	}


	/**
	 * uses supplied random number generated to implement integer values that mirror weighting for category
	 *
	 */
	public static class CategoryGenerator implements IntSupplier {

		private final DoubleSupplier rand;

		private final double[] bounds;

		private double total;

		/**
		 *
		 * @param distributionOfEachCategory : arguments must be >=0, at least one positive value must be supplied.  An argument 0 will ensure this category is never generated
		 */
		public CategoryGenerator(double[] distributionOfEachCategory,DoubleSupplier rand) {
			this.rand = rand;
			bounds = new double[distributionOfEachCategory.length];

			for(final double v:distributionOfEachCategory) {
				if(v<0) {
					throw new RuntimeException();
				}
				total += v;
			}
			if(total == 0) {
				throw new RuntimeException();
			}


			// An empty weight array passes the checks above only if total is nonzero, so this
			// throws for an empty array as total is zero.
			bounds[0] = distributionOfEachCategory[0];

			// Cumulative sums: weights {2,0,3} give bounds {2,2,5}.
			for(int i=1;i<distributionOfEachCategory.length;i++) {
				bounds[i] = bounds[i-1] + distributionOfEachCategory[i];
			}

		}

		@Override
		public int getAsInt() {

			// scale to the sum of the weights, the bounds are cumulative and not normalized
			final double v  = rand.getAsDouble() * total;
			int result=0;
			// With total 5, a draw of 2.5 passes bounds 2 and 2 and returns 2; a zero weight is
			// skipped because its bound equals the previous one.
			while(v>bounds[result]) {
				result++;
				// Guards against rounding pushing v past the last bound; the result can then equal
				// the number of categories.
				if(result==bounds.length) {
					break;
				}
			}

			return result;
		}

	}

}
