/*
 * Writes each vehicle observation of a station's data as one delimited text line, after a header
 * line. getColumnHeadings and toLine must emit columns in the same order: fixed vehicle fields,
 * then one column per custom field computer, then MaxAxles mass/spacing pairs and MaxGroups
 * mass/type pairs. Lane, direction and location details are resolved once per station into a map
 * keyed by channel ID, and each vehicle line looks its channel up in that map. The shared options
 * object controls the delimiter, the number formats, the optional columns and the per-vehicle
 * calculations, so it should be set before export runs.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.VehicleRecText;
import solvedex.traffic.formats.operators.aus.StandardAxleComputer;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSVehicleDelimitedWriter {
        public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
        public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS";
        /**
         * Both the header and every row read these options, so changing MaxAxles, MaxGroups or
         * printDirAndChannel between the two calls would misalign the columns.
         */
        public final TSVehicleDelimitedWriter_Options options = new TSVehicleDelimitedWriter_Options();

public static class TSVehicleDelimitedWriter_Options{
        public boolean printLocId_As_DBKey_Or_ClientID=true;
        /**
         * Sets how many A<n>_MASS/A<n>_SPACE pairs each row has; axles beyond this count are not
         * written, only flagged in AXLE_OVERFLOW.
         */
        public int MaxAxles=10;
        public int MaxGroups=7;
        public boolean printDirAndChannel=true;
        /**
         * For per-axle and per-group cells only, decides whether a zero value prints as "0" or as
         * an empty cell.
         */
        public boolean printZeroIfNull=false;
        public String Delimiter = ",";
        /**
         * Pads vehicle IDs to nine digits, e.g. 42 becomes 000000042.
         */
        public DecimalFormat IdFormat = new DecimalFormat("000000000");
        
        public DecimalFormatEnum ESALFormat = DecimalFormatEnum.df3;
        public DecimalFormatEnum SpaceFormat = DecimalFormatEnum.df2;
        public DecimalFormatEnum SpeedFormat = DecimalFormatEnum.df1;
        public DecimalFormatEnum MassFormat = DecimalFormatEnum.df3;
        /**
         * Only speed passes through this unit system; masses and distances are formatted straight
         * from kilograms and metres.
         */
        public final UnitsUsed uf = UnitsUsed.SystemOfUnits.metric.createDefault();
        public SimpleDateFormat DateFormat = RawFmtUtils.simpleDateFormat(DEFAULT_DATE_FORMAT);
        public SimpleDateFormat TimeFormat=RawFmtUtils.simpleDateFormat(DEFAULT_TIME_FORMAT);
        /**
         * When this is non-null, toLine fills in tare and freight through calculateTareKg and
         * calculateFreightTonnes; otherwise freight stays 0.
         */
        public VehicleRecComputedValue freightCalculator;
        public VehicleRecComputedValue legalClassifier;

        public double calculateFreightTonnes(VehicleRec vehicle) {
                return 0;
        }

        /**
         * Converts the legal mass from kilograms to tonnes, e.g. 42500 kg gives 42.5.
         */
        public double getLegalGVMTonnes(VehicleRec veh) {
                return veh.massLegalKg/1000.0;
        }
        public String getVehicleLegalCode(VehicleRec veh, String defaultValue) {
                return defaultValue;
        }
        
        public double calculateTareKg(VehicleRec vehicle) {
                return 0;
        }
        
        public final VehicleRecComputedValue esalCalculator = new StandardAxleComputer();
        /**
         * Returns 0 for a vehicle without axle groups so the computer is never given one;
         * otherwise it unboxes the computer's result as a Double.
         */
        public double calculateESA(VehicleRec vehicle) {
                if (vehicle.axleGroups==null) return 0;
                return (Double)esalCalculator.apply(vehicle);
        }
    
}

/**
 * Each entry adds a column headed by its ID after GROUP_OVERFLOW, and toLine writes apply(vehicle)
 * for the entries in this same list order.
 */
public final List<VehicleRecComputedValue> customFieldComputer = new ArrayList<>();

/**
 * Per-channel output details; the "?" and -1 defaults are what gets printed for any field that is
 * not overwritten.
 */
static class TSVehicleDelimitedWriter_LaneDirInfo{
        protected TSVehicleDelimitedWriter_LaneDirInfo(long locid) {
                this.locID = locid;
        }
	public final long locID;
	public String lane = "?";
	public String dir = "?";
	public String clientID = "?";
	public int channelID=-1;
}

/**
 * Builds an entry for every channel of the station, using ClientIdentifiers for the database and
 * client location IDs, the lane code as text and the direction's short label; if a channel ID
 * repeats, the later channel replaces the earlier one.
 */
private Map<Integer,TSVehicleDelimitedWriter_LaneDirInfo> getLaneInfo(RawTrafficDataStation S) {
	Map<Integer,TSVehicleDelimitedWriter_LaneDirInfo> result = new HashMap<>();
	ClientIdentifiers ci = new ClientIdentifiers(S);
	for (ChannelData cd : S.getAllChannels()) {
		long tslocid = ci.getChannelLocID(cd.getChannelID());
		TSVehicleDelimitedWriter_LaneDirInfo LD = new TSVehicleDelimitedWriter_LaneDirInfo(tslocid);
		LD.clientID = ci.getChannelClientLocID(cd.getChannelID());
		LD.dir = cd.to1.getDir().shortLabel;
		LD.lane = Integer.toString(cd.to1.lane.getCode());
		result.put(cd.getChannelID(), LD);
	}
	return result;
}

/**
 * The lane map is built before the file is opened, and the finally block closes the writer even if
 * a line fails, which leaves the lines written up to that point in the file.
 */
public void export(RawTrafficDataPlusFilename data, File result) throws Exception {
	Map<Integer,TSVehicleDelimitedWriter_LaneDirInfo> laneInfo = getLaneInfo(data.header().S);
	PrintWriter out = new PrintWriter(result);
	try {
			out.println(toHeaderLine());
			for (VehicleRec veh : data.data.observations()) {
				TSVehicleDelimitedWriter_LaneDirInfo LD = laneInfo.get(veh.channelID);
				String line = toLine(veh, LD);
				out.println(line);
			}
	}finally {
		out.close();
	}
	
}

/**
 * The first heading is added without a delimiter because append always writes the delimiter before
 * its value.
 */
public String toHeaderLine() {
	String[] header = getColumnHeadings();
	StringBuilder result = new StringBuilder(header[0]);
	for (int i=1;i<header.length;i++) {
		append(result, header[i]);
	}
	return result.toString();
}

/**
 * A null value still writes the delimiter, so later columns keep their positions.
 */
private void append(StringBuilder result, Object value) {
	result.append(options.Delimiter);
	if (value!=null) result.append(value);
}

/**
 * With default options and no custom fields this yields 24 fixed headings plus 20 axle and 14
 * group headings, 58 in all; any change here needs the matching change in toLine.
 */
public String[] getColumnHeadings() {
	ArrayList<String> headings = new ArrayList<>();
	
	headings.add("LOCID");
	if (options.printDirAndChannel) {
		headings.add("CHANNELID");
		headings.add("DIRTO");
	}
	headings.add("LANE");
	headings.add("VEHID");
	headings.add("DATE");
	headings.add("TIME");
	headings.add("SPEED");
	headings.add("NAXLES");
	headings.add("NGRPS");
	headings.add("PATTERN");
	headings.add("VEHCLASS");
	headings.add("GVM");
	headings.add("TARE");
	headings.add("FREIGHT");
	headings.add("ESA");
	headings.add("LEGAL");
	headings.add("LEGALCODE");
	headings.add("LENGTH");
	headings.add("VEHCLASS2");
	headings.add("TAG");
	headings.add("CODE");
	headings.add("AXLE_OVERFLOW");
	headings.add("GROUP_OVERFLOW");
	
	for (VehicleRecComputedValue eh : customFieldComputer) {
		headings.add(eh.ID);
	}
	
	for (int i=0;i<options.MaxAxles;i++) {
		headings.add("A"+(i+1)+"_MASS");
		headings.add("A"+(i+1)+"_SPACE");
	}
	for (int i=0;i<options.MaxGroups;i++) {
		headings.add("G"+(i+1)+"_MASS");
		headings.add("G"+(i+1)+"_TYPE");
	}
	String[] result = new String[headings.size()];
	headings.toArray(result);
	return result;
}

private final VehicleRecText vtg= new VehicleRecText();

/**
 * Appends values in exactly the getColumnHeadings order; the first column is written without a
 * leading delimiter.
 */
public String toLine(VehicleRec vehicle, TSVehicleDelimitedWriter_LaneDirInfo LD) throws Exception {
	double freightTonnes=0;
	if (options.freightCalculator!=null) {
		// A zero tare is replaced by the computed value and written back into the vehicle record
		// itself, before freight is computed.
		if (vehicle.massTareKg==0) vehicle.massTareKg = options.calculateTareKg(vehicle);
		freightTonnes = options.calculateFreightTonnes(vehicle);
	}
	double legalTonnes = options.getLegalGVMTonnes(vehicle);
	double esal = options.calculateESA(vehicle);
	
	// Converts kph into the speed unit of the configured unit system before formatting.
	double speed =  options.uf.getSpeed().toNative(vehicle.speedKph);
	StringBuilder line = new StringBuilder();
	if (options.printLocId_As_DBKey_Or_ClientID) {
		line.append(LD.locID );
	}else {
		line.append(LD.clientID );	
	}
	if (options.printDirAndChannel) {
		append(line, LD.channelID);
		append(line, LD.dir);
	}
	append(line, LD.lane);
	append(line, options.IdFormat.format(vehicle.id));
	append(line,options.DateFormat.format(vehicle.getTime()));
	append(line,options.TimeFormat.format(vehicle.getTime()));
	append(line,options.SpeedFormat.apply(speed));
	append(line,vehicle.naxles());
	append(line,vehicle.ngroups());
	String grpStr=vtg.formatGroupString(vehicle.axleGroups);
	// The group pattern is wrapped in quotes so delimiter characters inside it do not split the
	// cell; a null pattern becomes "".
	append(line,"\"" + (grpStr!=null?grpStr:"") + "\"");
	append(line,vehicle.getTCValue());
	// GVM, tare, freight and legal mass always print "0" for zero, whatever printZeroIfNull says;
	// freight and legal values are turned back into kilograms because convertMass expects
	// kilograms.
	append(line,convertMass(vehicle.massKg, options.uf, true));
	append(line,convertMass(vehicle.massTareKg, options.uf, true));
	append(line,convertMass(freightTonnes * 1000.0, options.uf, true));
	append(line, options.ESALFormat.apply(esal));
	append(line,convertMass(legalTonnes * 1000.0, options.uf, true));
	append(line, options.getVehicleLegalCode(vehicle, " "));
	append(line,convertDistance(vehicle.lengthMeters, options.uf, true));
	// VEHCLASS2 takes the second entry of the other-classification types.
	append(line,vehicle.otherClassifications.vclassType[1]);
	// The TAG column is always written empty.
	append(line,"");
	append(line,vehicle.otherClassifications.qc);
	// Writes 1 when the count exceeds the column limit, e.g. 12 axles with MaxAxles 10 gives 1.
	append(line,vehicle.naxles()> options.MaxAxles?1:0);
	append(line,vehicle.ngroups()> options.MaxGroups?1:0);
	
	for (VehicleRecComputedValue f : customFieldComputer) {
		Object extraVehicleData = f.apply(vehicle);
		append(line, extraVehicleData);
	}
	
	// Axle slots use the size of the axle list rather than naxles().
	int numaxles = vehicle.axles.size();
	
	for (int i=0;i< options.MaxAxles;i++) {
		if (i<numaxles) {
			append(line,convertMass(vehicle.axles.get(i).amassKg, options.uf, options.printZeroIfNull));
			
		}else {
			append(line,convertMass(0,  options.uf, options.printZeroIfNull));
		}
		// spacing of an axle is stored on the following axle
		if (i<numaxles-1) {
			append(line,convertDistance(vehicle.axles.get(i+1).aspaceMeters, options.uf, options.printZeroIfNull));
		}else {
			append(line, options.printZeroIfNull? "0":"");
		}
	}
	// Each group slot holds the group mass and group type ID; slots past the vehicle's last group
	// are padded with zero or empty cells.
	int numgroups = vehicle.axleGroups.size();
	for (int i=0;i<options.MaxGroups;i++) {
		if (i<numgroups) {
			append(line,convertMass(vehicle.axleGroups.get(i).massKg(), options.uf, options.printZeroIfNull));
			append(line,vehicle.axleGroups.get(i).groupTypeID());
		}else {
			append(line,convertMass(0, options.uf, options.printZeroIfNull));
			append(line, options.printZeroIfNull? "0":"");
		}
	}
	return line.toString();
}

/**
 * Only an exact zero is treated as missing; other distances are formatted in metres with
 * SpaceFormat.
 */
protected String convertDistance(double distM, UnitsUsed uf, boolean zeroIfNull) {
	if (distM==0) return zeroIfNull? "0":"";
	return options.SpaceFormat.apply(distM);
}

/**
 * Divides by 1000 before formatting, e.g. 8250 kg becomes 8.25 tonnes passed to MassFormat.
 */
private String convertMass(double massKg, UnitsUsed uf, boolean zeroIfNull) {
	if (massKg==0) return zeroIfNull? "0":"";
	double massTonnes = massKg / 1000.0;
	return  options.MassFormat.apply(massTonnes);
}

}
