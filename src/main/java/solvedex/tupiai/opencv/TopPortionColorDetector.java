/*
 * Scores how closely the top part of a detected object's bounding box matches a reference color.
 * Each pixel in that region is compared with the benchmark by delta-E, mapped to a difference
 * rating and counted by rating. CountsPerRatingScore then turns those counts into a weighted
 * average between 0 and 1.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYPoint;

import java.util.function.ToDoubleBiFunction;
import java.util.function.ToDoubleFunction;

import org.opencv.core.Mat;
import org.opencv.core.Rect2d;

public class TopPortionColorDetector implements ToDoubleFunction<DetectedObject>{
	final XYPoint imageMax;
	final RGBColor benchmark;
	final ToDoubleBiFunction<RGBColor, RGBColor>compare;
	final double imageFraction;
	public TopPortionColorDetector(XYPoint imageMax,String color,double imageFraction) {
		this.imageMax=imageMax;
		this.benchmark=RGBColor.fromCSS(color);
		this.compare=new ComputeColorDeltaE();
		this.imageFraction=imageFraction;
	}
	public TopPortionColorDetector(XYPoint imageMax,RGBColor color,double imageFraction) {
		this.imageMax=imageMax;
		this.benchmark=color;
		this.compare=new ComputeColorDeltaE();
		this.imageFraction=imageFraction;
	}
	
	private boolean getTopPortionColorRatings(Mat frame,Rect2d boundingRect,long[]result) {
		RGBColor pixel=new RGBColor();
		
		// Columns are clamped to the image width but rows are not; pixels for which frame.get
		// returns null are skipped.
		int rowFrom=(int) boundingRect.tl().y;
		int rowTo=(int) boundingRect.br().y;

		int colFrom=(int) boundingRect.tl().x;
		int colTo=(int) boundingRect.br().x;

		if(colFrom<0) {
			colFrom=0;
		}
		if(colTo>=this.imageMax.getXAsInt()) {
			colTo=this.imageMax.getXAsInt();
		}
		
		// Keeps only the top imageFraction of the box: a box from row 100 to row 300 with a
		// fraction of 0.25 scans rows 100 to 149.
		rowTo=(int) ((rowTo-rowFrom)*imageFraction + rowFrom);

		for(int row=rowFrom;row<rowTo;row++) {
			for(int col=colFrom;col<colTo;col++) {
				double[] pixelD=frame.get(row, col);
				if(pixelD!=null) {
					// OpenCV stores pixels in BGR order, which is why the indices run in reverse.
					pixel.R=(int) pixelD[2];
					pixel.G=(int) pixelD[1];
					pixel.B=(int) pixelD[0];
					double diff=this.compare.applyAsDouble(pixel, this.benchmark);
					ComputeColorDeltaE.DifferenceRatingEnum rating=ComputeColorDeltaE.DifferenceRatingEnum.getRating(diff);
					result[rating.ordinal()]++;
				}
			}
		}

		return (result[0]+result[1]+result[2])>0;
	}
	
	static class CountsPerRatingScore implements ToDoubleFunction<long[]>{
		/**
		 * One weight per rating ordinal, falling from 1.00 at ordinal 0 to 0 at ordinal 4.
		 */
		final double [] factors= new double[] {
			1.00,0.80,0.60,0.20,0
		};
		@Override
		public double applyAsDouble(long[] countsPerRating) {
			// A region with no pixels in the first three ratings scores 0 outright; otherwise the
			// result is the weighted mean, so counts {10,0,0,0,10} give 10/20 = 0.5.
			if((countsPerRating[0]+countsPerRating[1]+countsPerRating[2])==0) {
				return 0;
			}

			long total=0;
			double sum=0;
			for(int i=0;i<countsPerRating.length;i++) {
				sum+=(countsPerRating[i]*factors[i]);
				total+=(countsPerRating[i]);
			}
			return sum/total;
		}
	}
	private final CountsPerRatingScore ratingScore=new CountsPerRatingScore();

	@Override
	public double applyAsDouble(DetectedObject value) {
		// Only class index 0 is scored, and every other class gets 0.
		if(value.classIndex!=0) {
			return 0;
		}
		
		long[]countsPerRating=new long[
			ComputeColorDeltaE.DifferenceRatingEnum.values().length
		];
		this.getTopPortionColorRatings(
			OpenCVImageUtils.getMat(value),
			value.getBoundingRect(),
			countsPerRating
		);

		return this.ratingScore.applyAsDouble(countsPerRating);
	}
}
