/*
 * Carries the settings and lookups shared by the micro-stats of one run: the data header, speed
 * limit, timekeeper, the classifiers that decide major mobility and trucks, a class-code exchange
 * table, and tunable options. Options can be set from string properties. Names prefixed "system."
 * map onto typed fields through the system attribute enum, and all other names go into a free-form
 * property store.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.WorkDay;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.WKTypeClass;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntUnaryOperator;

/** Variables used to direct the microstats processing in a particular way.
 */
public class MicroStatContext {
	/**
	 * Remaps a class code using the first rule whose source matches it. Unmatched codes, and every
	 * code when no rules exist, pass through unchanged. For example, rules (3→5) then (3→7) map 3
	 * to 5.
	 */
	public static class ExchangeTC implements IntUnaryOperator {
		private final ArrayList<int[]> exchanges=new ArrayList<>();
		public void addExchangeRule(int fromTC,int toTC) {
			this.exchanges.add(new int[] {fromTC,toTC});
		}

		@Override
		public int applyAsInt(int currentTC) {
			if (this.exchanges.size()==0) return currentTC;
			for (int[] v: this.exchanges) if (v[0]==currentTC) return v[1];
			return currentTC;
		}
		
	}

	public int reportSequenceInBatch;
	public final RawTrafficDataHeader header;
	public final SpeedLimit speedLimit;
	public final MicroStatTimekeeper timeKeeper;
	public final ExchangeTC treatTC=new ExchangeTC();
	private final SpecialClassificationCounter motorizedClassifier;
	private final SpecialClassificationCounter truckClassifier;

	public final VehicleFilterFactory.SpeedAndClassFilter speedClassFilter() {
		return this.speedClassFilter;
	}
	public WorkDay getWorkday() {
		return this.workday;
	}

	/**
	 * With a null header, the speed limit and both classifiers stay null. Major-mobility and truck
	 * checks then answer false, while getSpeedLimitKph and getToDirection require a header.
	 */
	public MicroStatContext(RawTrafficDataHeader h) {
		this.header=h;
		this.timeKeeper=new MicroStatTimekeeper(this);
		if (this.header!=null) {
			this.speedLimit=new SpeedLimit(h.S,h.F.FU);
			this.motorizedClassifier=this.header.T.TC.getWKTypeClass(WKTypeClass.motorized);
			this.truckClassifier=this.header.T.TC.getWKTypeClass(WKTypeClass.truck);
		}
		else {
			this.speedLimit=null;
			this.motorizedClassifier=this.truckClassifier=null;
		}
		this.speedClassFilter=VehicleFilterFactory.SpeedAndClassFilter.acceptAll();
	}

	public ChannelDirEnum getToDirection(int channelID) {
		return this.header.S.getChannel(channelID).to1.getDir();
	}
	public boolean isMajorMobility(int tcValue) {
		if (this.motorizedClassifier==null) return false;
		return this.motorizedClassifier.isCounted(tcValue);
	}
	public boolean isTruck(int tcValue) {
		if (this.truckClassifier==null) return false;
		return this.truckClassifier.isCounted(tcValue);
	}

	// nominal speed limit
	public int getSpeedLimitKph() {
		return (int)this.speedLimit.getNominalLimitKph();
	}

	/**
	 * The default upper speed in km/h used for statistics; it can be overridden through
	 * "system.maxspeedforstats".
	 */
	protected int maxSpeedKphForStats=200;
	public int getMaxSpeedKphForStats() {
		return this.maxSpeedKphForStats;
	}

	public WorkDay workday=WorkDay.WesternWorld;
	public VehicleFilterFactory.SpeedAndClassFilter speedClassFilter;
	public MicroStatYesNoFilter mobilityType=MicroStatYesNoFilter.YES;

	public TallyDurationEnum peakPeriodGranularity=TallyDurationEnum.m15;
	public UnitsUsed.SystemOfUnits units=UnitsUsed.SystemOfUnits.metric;

	// other attributes set in CTX element
	private final Properties attributes=new Properties();
	public String templateVersion;

	/**
	 * A null argument is ignored. Keys and values are cast to String, so a non-string entry raises
	 * ClassCastException.
	 */
	public void setAttributes(Properties contextVariables) {
		if (contextVariables==null) return;
		for (Map.Entry<Object,Object> e:contextVariables.entrySet()) {
			setAttribute((String)e.getKey(),(String)e.getValue());
		}
	}
	/**
	 * For "system." names the 7-character prefix is stripped, and an unknown name is silently
	 * dropped. For example, "system.peakperiod.minutes" sets the peak period granularity.
	 */
	public void setAttribute(String name,String value) {
		if (name.startsWith("system.")) {
			MicroStatContextSystemAttributeEnum fixed=MicroStatContextSystemAttributeEnum.fromString(name.substring(7));
			if (fixed!=null) {
				fixed.set(this,value);
			}
		}
		else this.attributes.setProperty(name,value);
	}
	/**
	 * An unknown "system." name returns null rather than falling back to the property store.
	 */
	public Object getAttribute(String name) {
		if (name.startsWith("system.")) {
			MicroStatContextSystemAttributeEnum fixed=MicroStatContextSystemAttributeEnum.fromString(name.substring(7));
			if (fixed!=null) {
				return fixed.get(this);
			}
			else return null;
		}
		else return this.attributes.getProperty(name);
	}

}
