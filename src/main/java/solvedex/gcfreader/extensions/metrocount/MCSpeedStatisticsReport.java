/*
 * Accumulates speed statistics from a stream of vehicle records. Each record passed to accept is
 * counted and tested by the filter; a passing record's speed goes into the 10 km/h bins, the full
 * speed distribution and the summary's running min, max, count and mean. The posted limit is read
 * from header.speedKph for every record and splits passing vehicles into exceeding and below
 * counts. Bins and the summary hold back-references to this report, so percentages are computed
 * against the in-profile count at the moment they are asked for. bins.setSpeedLimit replaces the
 * distribution, so it belongs before any record is accepted.
 */
package solvedex.gcfreader.extensions.metrocount;

import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.reports.algorithms.MinMax;
import solvedex.gcfreader.exports.MTEFilter;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class MCSpeedStatisticsReport implements Consumer<VehicleRec> {
	
	/**
	 * Field initializers run before this body, so summary, header and bins already exist when the
	 * filter is built with 5, 120 and 12 as its minKph, maxKph and maxVC.
	 */
	public MCSpeedStatisticsReport() {
    filter = new MCSpeedStatisticsReportFilter(this, 5, 120, 12);
	} 
	
	public MCSpeedStatisticsReport(MCSpeedStatisticsReportFilter f) {
    filter = f;
	} 
	
  public static class MCSpeedStatisticsReportHeader extends MTEReportHelper.MTEReportStationFields {
  	public String direction;
  	public int lane = 1;
  	public String Duration1;
  	public String Duration2;
  	public String Scheme;
  	
  	/**
  	 * The direction text depends only on whether the direction is north/south or east/west; lane
  	 * keeps its default of 1, and both durations use the same date pattern.
  	 */
  	public void set(ChannelDirEnum dir, StationStartStop SR, WKClassificationSystemName wktc) {
  		if (dir.isNorthSouthOrEastWest()) 
      	direction = "7 - North bound A>B, South bound B>A";
      else   	
      	direction = "8 - East bound A>B, West bound B>A";
  		Scheme = "Vehicle classification (AustRoads94)";
      String f = "HH:mm EEEE, MMM dd, yyyy";
      Duration1 = RawFmtUtils.simpleDateFormat(f).format(SR.getStartTime()); 
      Duration2 = RawFmtUtils.simpleDateFormat(f).format(SR.getEndTime()); 
  	}
  }
  
  public static class MinMaxCountSum extends MinMax {
  	public int count;
  	private double Sum;
  	
  	/**
  	 * Mean is Sum over count, or 0 before any value is added; adding 40 and 60 gives count 2 and
  	 * mean 50.
  	 */
  	public double Mean() {
  		if (count > 0)
  			return Sum / count;
  		else
  			return 0.0d;
  	}
  	
  	@Override
		public void add(double value) {
	    super.add(value);
	    count++;
	    Sum += value;
    }
  }
  
  
  public static class MCSpeedStatisticsReportSummary {
  	private final MCSpeedStatisticsReport parent;
  	MCSpeedStatisticsReportSummary(MCSpeedStatisticsReport parent) {
  		this.parent = parent;
    }
  	
  	public final MinMaxCountSum VehiclesInProfile = new MinMaxCountSum();
  	public int VehiclesTotal;
  	/**
  	 * Read live from the header, so changing header.speedKph mid-stream moves the limit for later
  	 * records only.
  	 */
  	public int PostedSpeedLimitKph() {return parent.header.speedKph;}
  	
  	public final MinMaxCountSum VehiclesExceedingLimit = new MinMaxCountSum();
  	public int VehiclesBelowLimit;
  	
  	public double MeanExceedingLimit() {
  		return VehiclesExceedingLimit.Mean();
  	}
  	
  	public double Maximum() {return VehiclesInProfile.max();}
  	public double Minimum() {return VehiclesInProfile.min();}
  	public double Mean() {return VehiclesInProfile.Mean();}
  }
  
  
  
  public static class MCSpeedStatisticsReportBins implements Iterable<MCSpeedStatisticsReportBin> {
  	public FullSpeedDistribution countsInKph;
  	private final List<MCSpeedStatisticsReportBin> bins = new ArrayList<MCSpeedStatisticsReportBin>();
  	private final MCSpeedStatisticsReport parent;
  	private final int stepKph;
  	/**
  	 * Builds count consecutive bins of stepKph width starting at 0; with 20 and 10 this gives 0-10
  	 * up to 190-200, and the distribution is created for a max of 200 with no speed limit.
  	 */
  	private MCSpeedStatisticsReportBins (MCSpeedStatisticsReport parent, int count, int stepKph) {
  		this.parent = parent;
  		this.stepKph = stepKph;
  		int currentKph = 0;
      for (int i=0; i<count; i++) {
    	  MCSpeedStatisticsReportBin bin = new MCSpeedStatisticsReportBin(this, i, currentKph, currentKph + stepKph);
      	bins.add(bin);
      	currentKph += stepKph;
      }
      init(count*stepKph, 0);
  	}
  	
  	
  	public void setSpeedLimit(int kph) {
  		// Creates a new distribution whose max is one less than the current distribution's bin
  		// count; observations already recorded in the old distribution are dropped, while the bin
  		// totals are kept.
  		init(countsInKph.numberOfBins()-1, kph);
  	}
  	
  	
  	private void init(int max, int speedLimitKph) {
  		countsInKph = FullSpeedDistribution.createKph(speedLimitKph, max);
  	}
  	
  	
  	private MCSpeedStatisticsReportBin getBinFromKph(double kph) {
  	  // Floor division picks the bin: 47.5 km/h gives index 4 (the 40-50 bin), and exactly 50
  	  // gives index 5. A speed of 200 or more gives index 20 or above and a negative speed gives
  	  // -1; either makes ArrayList.get throw IndexOutOfBoundsException.
  	  int index = (int) Math.floor(kph / stepKph);
  	  return bins.get(index);
  	}
  	
  	
  	private void add(double kph) {
  		countsInKph.addObservation(kph);
  		
  		getBinFromKph(kph).BinTotal++;
  	}
  	
  	
  	public FullSpeedDistribution.PaceDataPoint getPaceKph(int spreadKph) {
  		return countsInKph.getPaceKph(spreadKph);
  	}
  	
  	

		@Override
    public Iterator<MCSpeedStatisticsReportBin> iterator() {
	    return bins.iterator();
    }
  	
  	
  	public double TotalSpeedRating() {
  		return 0d; // not computed yet
  	}
  	
  	
  	public double TotalMovingEnergy() {
  		return 0d; // not computed yet
  	}
  	
  	
  	public double Pct85() {
  		return countsInKph.get85thPercentile();
  	}
  	
  	
  	public double Pct95() {
  		return countsInKph.get95thPercentile();
  	}
  	
  	
  	public double Median() {
  		return countsInKph.getMedian();
  	}
  	
  	
  	
  	public double StandardDeviation() {
  		return countsInKph.getStats().STDDEV;
  	}
  }


  public static class MCSpeedStatisticsReportBin {
  	public final int Min;
  	public final int Max;
  	private final MCSpeedStatisticsReportBins parent;
  	private final int index;
  	public int BinTotal;
  	public int Energy;
  	public int vMult;
  	public int n_x_vMult;
  	
  	MCSpeedStatisticsReportBin(MCSpeedStatisticsReportBins parent, int _index, int _Min, int _Max) {
  		this.parent = parent;
  		index = _index;
  		Min = _Min;
  		Max = _Max;
    }
  	
  	/**
  	 * Percent of all in-profile vehicles as a double: 5 of 40 gives 12.5, and the result is 0 when
  	 * none are in profile.
  	 */
  	public double BinTotalPct() {
  		if (parent.parent.summary.VehiclesInProfile.count > 0)
  		  return 100d * BinTotal / parent.parent.summary.VehiclesInProfile.count;
  		else
  			return 0;
  	}
  	
  	
  	/**
  	 * Cumulative count including this bin: for index 2 it sums bins 0, 1 and 2.
  	 */
  	public int Below() {
  		int result = 0;
  		for (int i=0; i<= index; i++) {
  			result += parent.bins.get(i).BinTotal;
  		}
  		return result;
  	}
  	
  	
  	public int BelowPct() {
  		// Integer arithmetic truncates: 7 out of 40 gives 700 / 40 = 17, not 17.5.
  		if (parent.parent.summary.VehiclesInProfile.count > 0)
  		  return 100 * Below() / parent.parent.summary.VehiclesInProfile.count;
  		else
  			return 0;
  	}
  	
  	
  	public int Above() {
  		int result = 0;
  		// Starts after this bin, so Below() plus Above() equals the sum of all bin totals.
  		for (int i=index+1; i< parent.bins.size(); i++) {
  			result += parent.bins.get(i).BinTotal;
  		}
  		return result;
  	}
  	
  	public int AbovePct() {
  		if (parent.parent.summary.VehiclesInProfile.count > 0)
  		  return 100 * Above() / parent.parent.summary.VehiclesInProfile.count;
  		else
  			return 0;
  	}
  }
  
  

  public final MCSpeedStatisticsReportSummary summary = new MCSpeedStatisticsReportSummary(this);
  public final MCSpeedStatisticsReportHeader header = new MCSpeedStatisticsReportHeader();
  public final MCSpeedStatisticsReportBins bins = new MCSpeedStatisticsReportBins(this, 20, 10);
  
  /**
   * container filter
   */
  
  public static class MCSpeedStatisticsReportFilter extends MTEFilter {
    private final MCSpeedStatisticsReport parent;
		public MCSpeedStatisticsReportFilter(MCSpeedStatisticsReport parent, int minKph, int maxKph, int maxVC) {
	    super(minKph, maxKph, maxVC);
	    this.parent = parent;
    }

		@Override
    protected int getAbsoluteSpeedMaxKph() {
	    // The filter's absolute maximum speed is the distribution's bin count, read at call time,
	    // so it follows a distribution rebuilt by setSpeedLimit.
	    return parent.bins.countsInKph.numberOfBins();
    }
  }
  
 
  public final MCSpeedStatisticsReportFilter filter;
	

	@Override
	public void accept(VehicleRec rec) {
		boolean addToProfile = filter.test(rec);		
		
		double speedKph = rec.getSpeedKph();
    // Every record counts towards VehiclesTotal, including those the filter rejects.
    summary.VehiclesTotal++;
    if (!addToProfile) return;
    
		bins.add(speedKph);
    summary.VehiclesInProfile.add(speedKph);
    // A speed equal to the limit counts as below: with a limit of 60, 60.0 goes to
    // VehiclesBelowLimit and 60.1 to VehiclesExceedingLimit.
    if (speedKph > summary.PostedSpeedLimitKph()) {
    	summary.VehiclesExceedingLimit.add(speedKph);
    } else {
    	summary.VehiclesBelowLimit++;
    }
  }
	
	public int getNumberAddedToProfile() {return summary.VehiclesInProfile.count;}
	
	
	

}
