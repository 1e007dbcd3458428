/*
 * Scores how closely a measured track follows each reference curve and picks the best-matching
 * curve. Each MatchCurveScore sums per-point linear and angular distances through addToScore,
 * while getBestOverall ranks all curves on three criteria and keeps the lowest combined rank.
 * getBestOverall writes those ranks into each score's rankings object, and the JSON output later
 * reads them back.
 */
package solvedex.tupiai.trackmatching;

import solvedex.formats.reports.algorithms.MinMaxDouble;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatchScore {
	/**
	 * One slot per reference curve, filled through setCurveScore. Every slot must be set before
	 * any getBest method runs, because those methods read each element's fields.
	 */
	public final MatchCurveScore[] curveScores;

	public MatchScore(int size) {
		curveScores = new MatchCurveScore[size];
	}

	protected void setCurveScore(int i, MatchCurveScore curveScore) {
		curveScores[i] = curveScore;
	}

	/**
	 * Lower is better: returns the curve with the smallest summed linear distance, keeping the
	 * earliest one on ties. An empty array fails at index 0.
	 */
	public MatchCurveScore getBestLinear() {
		MatchCurveScore best = curveScores[0];
		for (int i=1; i<curveScores.length; i++)
			if (curveScores[i].scoreLinear < best.scoreLinear)
				best = curveScores[i];
		return best;
	}

	public MatchCurveScore getBestAngular() {
		MatchCurveScore best = curveScores[0];
		for (int i=1; i<curveScores.length; i++)
			if (curveScores[i].scoreAngular < best.scoreAngular)
				best = curveScores[i];
		return best;
	}

	public List<MatchCurveScore> asList() {
		List<MatchCurveScore> result = new ArrayList<MatchCurveScore>();
		for (MatchCurveScore s : curveScores)
			result.add(s);
		return result;
	}

	/**
	 * Ranks are positions in each sorted list, starting at 0. Suppose curve A ranks 0, 2, 1 and
	 * curve B ranks 1, 0, 0. A's total is 0+2+2·1=4 and B's is 1, so B wins. Collections.sort is
	 * stable, so curves with equal totals keep their linearSpread order.
	 */
	public MatchCurveScore getBestOverall() {
		List<MatchCurveScore> sortedScores = asList();

		// Rank every score by each criterion in turn, then order by the combined rank.
		for (ScoreRankingSorterEnum sorter : ScoreRankingSorterEnum.values()) {
			Collections.sort(sortedScores, sorter);
			sorter.applyRankings(sortedScores);
		}

		Collections.sort(sortedScores);

		// An empty array yields null here, not an exception.
		if (sortedScores.size() == 0)
			return null;
		return sortedScores.get(0);
	}


	public static class MatchCurveScore implements Comparable<MatchCurveScore> {
		public int curve;
		public String curveID;
		public double scoreLinear;
		public double scoreAngular;
		/**
		 * When count is 0 this is 0/0, which is NaN. Double.compare sorts NaN after every real
		 * value.
		 */
		public double averageScoreLinear() {
			return scoreLinear / count;
		}
		public double averageScoreAngular() {
			return scoreAngular / count;
		}

		public final MinMaxDouble linearMinMax = new MinMaxDouble(Double.MAX_VALUE, -Double.MAX_VALUE);
		public int count;

		public double linearSpread() {
			return linearMinMax.getSpread();
		}

		public final ScoreRanking rankings = new ScoreRanking();

		/**
		 * Each call adds one reference-point comparison to the running sums. Only a single 2π is
		 * removed from the absolute angular distance, so 7.0 becomes about 0.717.
		 */
		protected void addToScore(KinematicXYPoint.NearestReferencePointInformation point) {
			count++;
			scoreLinear += point.linearDistance;

			linearMinMax.expand(point.linearDistance);

			double angularDiff = Math.abs(point.angularDistance);
			if (angularDiff > 2*Math.PI)
				angularDiff -= 2*Math.PI;
			scoreAngular += angularDiff;
		}

		
		@Override
		public String toString() {
			DecimalFormat df = new DecimalFormat("0.00");
			return curve + "," + curveID + "," + df.format(scoreLinear) + "," + df.format(scoreAngular);
		}

		@Override
		public int compareTo(MatchCurveScore o) {
			return rankings.compareTo(o.rankings);
		}

	}

	/**
	 * Holds the positions that ScoreRankingSorterEnum assigns. The linear spread rank counts
	 * double in total().
	 */
	static class ScoreRanking implements Comparable<ScoreRanking> {
		public int scoreLAvg;
		public int scoreAAvg;
		public int linearSpread;

		public int total() {
			return scoreLAvg + scoreAAvg + 2*linearSpread;
		}

		@Override
		public int compareTo(ScoreRanking o) {
			// Plain subtraction is enough here because ranks are small list indices.
			return total() - o.total();
		}
	}

	/**
	 * Each constant sorts scores ascending by one criterion and then records each score's list
	 * index as its rank for that criterion.
	 */
	enum ScoreRankingSorterEnum implements Comparator<MatchCurveScore> {
		scoreLAvg {
			@Override
			public int compare(MatchCurveScore o1, MatchCurveScore o2) {
				return Double.compare(o1.averageScoreLinear(), o2.averageScoreLinear());
			}
			@Override
			public void applyRankings(List<MatchCurveScore> scores) {
				for (int i=0; i<scores.size(); i++)
					scores.get(i).rankings.scoreLAvg = i;
			}
		},
		scoreAAvg {
			@Override
			public int compare(MatchCurveScore o1, MatchCurveScore o2) {
				return Double.compare(o1.averageScoreAngular(), o2.averageScoreAngular());
			}
			@Override
			public void applyRankings(List<MatchCurveScore> scores) {
				for (int i=0; i<scores.size(); i++)
					scores.get(i).rankings.scoreAAvg = i;
			}
		}, 
		linearSpread {
			@Override
			public int compare(MatchCurveScore o1, MatchCurveScore o2) {
				return Double.compare(o1.linearSpread(), o2.linearSpread());
			}
			@Override
			public void applyRankings(List<MatchCurveScore> scores) {
				for (int i=0; i<scores.size(); i++)
					scores.get(i).rankings.linearSpread = i;
			}
		};

		public abstract void applyRankings(List<MatchCurveScore> scores);
	}

}
