/*
 * Averages a mass histogram: each bin holds a weight, and the mean comes from bin midpoints
 * weighted by those values.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

public class AvgCompute {
	double[] binCounts;
	double stepKg;
	final int clsID;
	boolean hasData=false;
	AvgCompute(int clsID,int values,double kg) {
		this.clsID=clsID;
		binCounts=new double[values];
		stepKg=kg;
	}
	private double getMidPointOfBin(int step) {
		// For example, stepKg 500 and step 2 give 1000 + 250 = 1250.
		return stepKg*step + stepKg/2;
	}
	public double getValue() {
		int count=getCountOfMasses();
		if (count==0) return 0;
		double sum=getSumOfMasses();
		return sum/count;
	}
	public double getSumOfMasses() {
		double result=0;
		for (int s=0;s<binCounts.length;s++) {
			double avgValueOfBin=getMidPointOfBin(s);
			result+=binCounts[s] *avgValueOfBin;
		}
		return result;
	}

	public int getCountOfMasses() {
		int result=0;
		for (int s=0;s<binCounts.length;s++) {
			result=(int) (result+binCounts[s]);
		}
		return result;
	}
	public boolean hasData() {
		return hasData;
	}
	protected void setValue(int step, int count, double value) {
		// Zero or negative values leave the bin at 0 and hasData unchanged, so a column with no
		// positive bin reports no data.
		if (value<=0) return;
		hasData=true;
		binCounts[step]=value;
		
	}
}
