/*
 * Collects everything known about one input counter file: its survey identifiers and time range
 * from the header, counter metadata fetched through a field reader, the registry folder lookup,
 * the copy outcome and accumulated error text. It is built from the file, then filled by
 * setFromEC0Data. The caller sets the registry and copy status. Then toLogFields,
 * toTrafficServerPAUFileRegistry or toTrafficServerPAUError turn the collected fields into a log
 * row or encoded registry strings.
 */
package solvedex.filemanager.scripts.registerec0;

import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.GCFM_PAU_Encoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.function.BiFunction;

// this information is a total mix of target registry content, original file and errors during copying
public class RegisteredFileInfo 
{   	
	/**
	 * Captured once in the constructor. Later changes to the file are not reflected, and
	 * File.length() gives 0 for a missing file.
	 */
	public final long inputFileSize;
	public final String inputFilename() { return originalFile.getName(); }
	    	
    // read from headers 
    public RegisteredFileInfo(File inputFile) { this.originalFile = inputFile; this.inputFileSize=inputFile.length(); }  
    public String stationID;
    public String surveyGroupName;
    public long surveyGroupID;
    public long surveyID;
    private void setGroupName(String groupName)
    {
        this.surveyGroupName = groupName;
        //set if possible
        try
        {
            // A numeric group name such as "1234" gives 1234. A non-numeric or null name throws,
            // the exception is swallowed, and surveyGroupID keeps its previous value (0 by
            // default).
            this.surveyGroupID = Long.parseLong(surveyGroupName);
        }catch(Exception e) {}
    }
    
    /**
     * Stays unknown unless the caller assigns a result after the registry lookup.
     */
    public RegState regStatus = RegState.unknown;
        
    public long timeStart;
    public long timeEnd; 
    
    // metadata extracted from EC0 
    public String counterSerial;
    public Number memoryUsed;
    public Number memoryTotal;
    public Number batteryMain;
    public Number batteryRam;
    
    
    public String fieldTech;
    public String stationInfo;
    public Number sensorSpacing;
            
    // file copying status
    public CopyStatus copyStatus = CopyStatus.skip;
    final File originalFile;   
    public File registeredFile=null;
        
    // error extraction 
    public boolean errorSuspectOrFaulty = true;
    /**
     * True once any text has been appended. This is independent of errorSuspectOrFaulty, which
     * starts as true.
     */
    public boolean hasError() { return errorInfo.length()>0; }
    public final StringBuilder errorInfo = new StringBuilder();
    
            
    public void setFromEC0Data(RawTrafficDataPlusFilename r)
    {
    	try
    	{
    		// Loads the field reader by reflection. The try also wraps the call on the next line,
    		// so a missing class, a failed cast or an exception partway through the fill is
    		// swallowed and leaves the fields partly or wholly unset.
    		Class reaclass = Class.forName("com.wellalin.traffic.codecs.metrocount.ECFieldReader");
    		BiFunction<RawTrafficDataHeader, String, Object> fieldreader = (BiFunction<RawTrafficDataHeader, String, Object>)reaclass.newInstance();
    		
    		setFromEC0Data(r, fieldreader);
    	}catch(Exception e) { }    	
    }    
    /**
     * Header fields are copied first, then metadata is read by key. Each result is cast, so a
     * reader returning a different type throws ClassCastException to the caller.
     */
    public void setFromEC0Data(RawTrafficDataPlusFilename r, BiFunction<RawTrafficDataHeader, String, Object> fieldreader)
    {
        // set values
        stationID = r.getStationID();
        surveyID = ClientIdentifiers.getTSSurveyID(r.data.header.S);	    	
        this.setGroupName(r.data.header.S.SL.getStationLabel(StationLabelElementField.groupname));
                		        
        timeStart = r.data.header.S.SR.getStartTime();
        timeEnd = r.data.header.S.SR.getEndTime();	
        
        counterSerial    = (String)fieldreader.apply(r.data.header, "counterid");
        batteryMain   = (Number)fieldreader.apply(r.data.header, "batterym");
        batteryRam   = (Number)fieldreader.apply(r.data.header, "batteryr");
        memoryUsed    = (Number)fieldreader.apply(r.data.header, "memoryu");
        memoryTotal    = (Number)fieldreader.apply(r.data.header, "memoryt");
	                                    
	    fieldTech = (String)fieldreader.apply(r.data.header, "ST");		    
        stationInfo = (String)fieldreader.apply(r.data.header, "description");
        sensorSpacing = (Number)fieldreader.apply(r.data.header, "sensorspacing");
                
        // log issues?
        try
        {        
	        // A null batteryRam throws NullPointerException, which is caught, so no error is
	        // logged. A value of 4.2 exceeds the threshold and appends the text.
	        if (batteryRam.doubleValue()>4.14)
	        {
	        	errorSuspectOrFaulty = true;
	        	// Messages are appended without a separator, so when both checks hit, errorInfo
	        	// reads "short circuitCOUNTER WAS RESET".
	        	errorInfo.append("short circuit");
	        }
        }catch(Exception e) {}
        
        try
        {        	
	        if (stationInfo!=null && stationInfo.contains("factory setup"))
	        {
	        	errorInfo.append("COUNTER WAS RESET");
	        }
        }catch(Exception e) {}    
   }
    
	public Object[] toLogFields() 
	{ 		
		// Column order of the log row. When registryDir is null, both its status and its source
		// name become empty strings. Unfilled fields appear as null.
		return new Object[]{ 
			regStatus.name(), copyStatus.name(), registryDir != null ? registryDir.how.name() : "", inputFilename(), inputFileSize, stationID , surveyGroupName, registryDir != null ? (registryDir.src != null ? registryDir.src.getName() : "") : "", surveyID, counterSerial, 
			RawFmtUtils.ISO8601_DATEONLY().format(timeStart), 
			RawFmtUtils.ISO8601_DATEONLY().format(timeEnd),           
            fieldTech, 
            batteryMain, batteryRam, 
            memoryUsed, memoryTotal,                 
            stationInfo
		}; 
	 }
	
	public String toTrafficServerPAUFileRegistry()
	{		
		long t = originalFile.lastModified();		
		// File.lastModified() returns 0 when the file is missing or unreadable. In that case the
		// survey end time is used as the timestamp.
		if (t==0) t = timeEnd;
		
		GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();										
				
		return enc.toTrackObjectRegisterCounterFile(counterSerial, stationID, inputFilename(), inputFileSize, t, surveyID);
	}

	public String toTrafficServerPAUError()
	{		
		GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();
		// The flag passed here is true unless a caller cleared it, because the field starts true
		// and setFromEC0Data only ever sets it true.
		String s = enc.toTrackObjectRegisterCondition(counterSerial, this.errorSuspectOrFaulty, stationID, surveyID, errorInfo.toString());
		
		return s;
	}
	
	
	// possible registry folders
    public RegistryDir registryDir;
    public RawTrafficDataFilename tempFilename;		
}
