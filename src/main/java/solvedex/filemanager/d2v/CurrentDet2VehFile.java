/*
 * Wraps one raw traffic input filename and its detection-to-vehicle conversion options as a table
 * row, with one getter per column. Two injected functions map a filename to a File. One finds the
 * input so its size can be shown. The other tests whether the converted output, named by the
 * options, already exists. Most getters read straight from the options object, and the
 * direction-specific ones return null while their direction is not set, which leaves the cell
 * blank. Rows sort by filename and then by AB direction code, while equality looks at the filename
 * only.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;

import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.function.Function;

/**
 * Simple POJO for holding Detection-Vehicle file information to be displayed in the tableview
 */
public class CurrentDet2VehFile implements Comparable<CurrentDet2VehFile>
{
	protected final DetectionToVehicleAlgorithmConversionOptions opts;
	protected final RawTrafficDataFilename inFile;
	/**
	 * Maps the input filename to its File; if it returns null, getFilesize gives null instead of a
	 * size.
	 */
	private final Function<RawTrafficDataFilename, File> fileIn;
	// a lamba-function that returns File objects that may not exist
	private final Function<RawTrafficDataFilename, File> fileOutTest;
	
	protected CurrentDet2VehFile(RawTrafficDataFilename file, Function<RawTrafficDataFilename, File> fileIn, Function<RawTrafficDataFilename, File> fileOut, DetectionToVehicleAlgorithmConversionOptions options)
	{
		this.inFile = file;
		this.opts = options;
		this.fileIn = fileIn;
		this.fileOutTest = fileOut;
	}

	@Override
	public String toString()
	{
		return getFilename();
	}

	public String getFiledone()
	{
		// The output name comes from getOutFile, so this check follows the options' naming rule; a
		// null File and a missing file both give null, and only an existing output gives "X".
		File f = this.fileOutTest.apply(getOutFile());
		if (f == null)
			return null;
		return f.exists() ? "X" : null;
	}
	public String getFilename() 
	{
		return this.inFile.toString();
	}
	public String getRawFilename() // always null
	{
		return null; 
	}
	public RawTrafficDataFilename getOutFile()
	{                   
		return opts.toOutputGCFilename(this.inFile.toString());
	}
	public Long getFilesize()
	{
		File f = fileIn.apply(this.inFile);
		if (f == null)
			return null;
		// Bytes are turned into kilobytes rounded to the nearest whole number: 1536 bytes gives
		// 1.5, which rounds to 2. Dividing by 1024.0 keeps the fraction, so the result is rounded
		// rather than floored.
		return Math.round(f.length()/1024.0);
	}

	// Station ID is resolved from the input file station ID
	public String getStationID()
	{
		return opts.getStationID(this.inFile.getStationID());
	}
	public String getClassID()
	{
		return opts.classifier.getName();
	}
	public String getDescription()
	{
		return opts.comment.fileDescription;
	}
	public long getSerial()
	{
		return opts.comment.Serial;
	}
	public String getST()
	{
		return opts.comment.fileST;
	}
	// Show the source filename that created the file.
	public String getSrcBinFilename()
	{
		return opts.comment.srcBinFilename;
	}
	
	public String getABDirection() 
	{
		if (!opts.AB.isSet()) return null;
		return opts.AB.Direction.shortLabel;
	}
	
	public Double getDetectorSpacing() // meters
	{
		return opts.DetectorSpacing;
	}
	public Integer getDetectorSpacingInch() // inches
	{
		return toInch(getDetectorSpacing());
	}
	public Double getMinAxleSpacing() // meters
	{
		return opts.QC.minaxlespacing.getAsDouble();
	}
	public Integer getMinAxleSpacingInch() // inches
	{
		return toInch(getMinAxleSpacing());
	}
	public Double getMaxAxleSpacing() // meters
	{
		return opts.QC.maxaxlespacing.getAsDouble();
	}
	public Integer getMaxAxleSpacingInch() // inches
	{
		return toInch(getMaxAxleSpacing());
	}
	public Double getMax2AxleWheelbase() // meters
	{
		return opts.QC.max2axlewheelbase.getAsDouble();
	}
	public Integer getMax2AxleWheelbaseInch() // inches
	{
		return toInch(getMax2AxleWheelbase());
	}
	private int toInch(Double meters) // meters to inch
	{
		// Multiplies by 39.3701 inches per meter and rounds to the nearest integer, with halves
		// going to even: 3.0 m gives 118.1103, so 118.
		return (int)Math.rint(meters*39.3701); // meters to inch
	}
	
	
	public String getABLane() 
	{
		if (!opts.AB.isSet()) return null;
		return Integer.toString(opts.AB.Lane.getCode());
	}

	public Integer getADelay() 
	{
		if (!opts.AB.isSet()) return null;
		return opts.getADelayTime();
	}
	public Long getALockout() 
	{
		return opts.getALockoutTime();
	}

	public String getBADirection() 
	{
		if (!opts.BA.isSet()) return null;
		// The label comes from the opposite of the AB direction; the BA setting only decides
		// whether a label is shown at all.
		return opts.AB.Direction.getOppositeDir().shortLabel;
	}
	public String getBALane() 
	{ 
		if (!opts.BA.isSet()) return null;
		return Integer.toString(opts.BA.Lane.getCode()); 
	}
	public Integer getBDelay() 
	{
		if (!opts.BA.isSet()) return null;
		return opts.getBDelayTime();
	}
	public Long getBLockout() 
	{
		return opts.getBLockoutTime();
	}
	
	public String getTrimStart()
	{
		// When trim information is set, the start rule fills this column; otherwise the timeframe
		// string is shown.
		if (this.opts.trimInformation.isSet()) {
			return this.opts.trimInformation.info.getStartRule_Deprecated(); // show all timeframes or minutes
		} else {
			return opts.trimInformation.getTimeframeString();
		}
	}
	public String getTrimFinish()
	{
		return opts.trimInformation.getFinishString();
	}
	
	@Override
	public int compareTo(CurrentDet2VehFile o) 
	{
		// Sort by filename first, AB-direction second.
		int result = getFilename().toString().compareTo( o.getFilename().toString() );
		if (result != 0) return result;
		
		// Ties on filename are broken by the difference of the AB direction codes, so rows for the
		// same file are ordered by direction code.
		return opts.AB.Direction.getCode() - o.opts.AB.Direction.getCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof CurrentDet2VehFile) {
			CurrentDet2VehFile other = (CurrentDet2VehFile)o;
			// Equality ignores the options, so two rows for the same input with different
			// directions are equal even though compareTo orders them apart.
			return this.inFile.toString().equals(other.inFile.toString());
		}
		return false;
	}
}
