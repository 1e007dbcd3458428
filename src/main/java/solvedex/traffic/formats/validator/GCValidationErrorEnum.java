package solvedex.traffic.formats.validator;

/**
 * Lists each problem the validator can report. Each constant carries a severity flag, a
 * description and an optional reference to a help page with an anchor.
 * GCFormatValidationRecord.addError uses the flag to file the problem as an error or a warning,
 * and toString gives the description, so printed messages show that text instead of the constant
 * name.
 */
public enum GCValidationErrorEnum {
  
  /**
   * The first argument is the severity (true for error), the second the description and the third,
   * when given, the help page reference.
   */
  invalidfilename(true,"Invalid file name", "gcfilename.html"),
  
  unknownerror(true,"Unreadable record"),
  unknownrecordtype(true,"Unknown record type"),
  unknownfieldtype(true,"Unknown field type"),
  
  onlyonerecordallowed(true,"This type of record is only allowed once"),
  headernotallowedafterbody(true,"Header record not allowed after body starts","generalstructure.html"),
 
  /**
   * Problems with channel definitions and with body records that name channels.
   */
  channelalreadydefined(true,"Channel ID already defined"),
  channeldefinitionduplicate(true,"Duplicate channel definition"),
  channelhasnotallies(false,"Channel has no tallies in the body"),
  nochannelsdefined(true,"Header record does not define any channels"),
  nochannelswithdir(false,"Channels do not have any destination directions"),
  fromdirnotodir(true,"Channel defines an approach direction without a destination direction"),
  invalidchanneldef(true,"Invalid channel definition", "Sheaders.html#Sheaders__SC"),
  tallyhasinvalidchannelid(true,"Tally record has an invalid channel ID"),
  vehiclehasinvalidchannelid(true,"Vehicle observation has an invalid channel ID"),
  
  
  /**
   * Tally period and date checks that depend on the TD header.
   */
  tallyhasnoperiodid(true,"TD header says the tally record must specify a non-zero period","Theaders.html#Theaders__TD"),
  tallyhasinvalidperiodid(true,"Tally record has an invalid period ID for the TD header"),
  tallyhasinvaliddate(true,"Tally record has an invalid date format"),
  
  observationhasinvalidchannelid(true,"Observation record has an invalid channel ID"),
  

  /**
   * Checks that header records and body records agree; a header with no matching body is only a
   * warning, while body records with no header are errors.
   */
  tfbutnotallies(false,"TF found but no tallies","Theaders.html#Theaders__TF"),
  tdbutnotallies(false,"TD found but no tallies","Theaders.html#Theaders__TD"),
  talliesbutnotd(true,"Tallies found in the body but no TD header","Theaders.html#Theaders__TD"),
  talliesbutnotf(true,"Tallies found in the body but no TF header","Theaders.html#Theaders__TF"),
  tfduplicatefields(true,"Duplicate fields found in TF record","Theaders.html#Theaders__TF"),
  tfunknownfield(false,"Non standard field found in TF record","Theaders.html#Theaders__TF"),
  vvbutnovehicles(false,"VV header found but no observations"),
  vvheaderwrongparams(true,"VV header defines a different number of parameters to the V body record"),
  vehiclesbutnovv(true,"Observations found but no VV header","Vheaders.html"),
  /**
   * Checks over vehicle observation values; zero class, zero speed and negative speed are only
   * warnings.
   */
  vehicleshaveaxleerrors(true,"Vehicle observations with axle errors"),
  vehicleshavevclass0(false,"Vehicle observations with type class 0"),
  vehicleshavevclassover(true,"Some vehicle observations have type class higher than TC header allows"),
  vehicleshavespeed0(false,"Vehicle observations with speed 0"),
  vehicleshavespeedneg(false,"Vehicle observations with negative speed"),
  vehicleshavetimespan(true,"Vehicle observations span a length of time which is unexpectedly large"),
  vehiclesnonuniquevehicleid(true,"Vehicle ID should be unique within a file"),
  tallyfieldoutofbounds(true,"Tally field not within bounds"),
  stationlabelnoclassdef(true,"Station label does not have a corresponding class definition"),
  channellabelnochannel(true,"Channel label does not have a corresponding SC channel definition"),
  vclasshasnotc(true,"VV header has a vclass field but no TC record is defined", "Theaders.html#Theaders__TC"),
  tcnotused(false,"TC record is not being used", "Theaders.html#Theaders__TC"),
  
  vehicletimeformat(true,"V date or time format","V.html"),
  
  /**
   * General layout rules that apply to each line of the file.
   */
  bodyendsemicolon(true,"T or V Body records must end with a semi-colon","generalstructure.html#gcgeneralstructure__bodytypes"),
  blankline(true,"Blank lines are not allowed","generalstructure.html#gcgeneralstructure__generalrules"),
  endwhitespace(true,"Records must not end with white space characters","generalstructure.html#gcgeneralstructure__generalrules"),
  startwhitespace(true,"Record body must not start with a white space character","generalstructure.html#gcgeneralstructure__generalrules"),
  /**
   * Checks on the F header records.
   */
  fvproducernotset(true,"FV producer not set","Fheaders.html#Fheaders__FV"),
  fdrecordformat(true,"FD record format not correct","Fheaders.html#Fheaders__FD"),
  fvnowhitespace(true,"FV parameters must not start with a whitespace character","Fheaders.html#Fheaders__FV"),
  
  /**
   * Compares the SI header value with the file name.
   */
  stationidsame(true,"SI value must equal the file name"),
  
  /**
   * SG checks, both raised only as warnings.
   */
  sgnowhitespace(false,"SG parameters must not contain whitespace characters","Sheaders.html#Sheaders__SG"),  
  sgnullisland(false,"SG contains zeros"),  
  
  /**
   * SR checks; a missing record, a start time that does not match the file name, and rounding are
   * warnings, while bad format or an end not later than the start are errors.
   */
  srrecord(false,"File should contain an SR record","Sheaders.html#Sheaders__SR"),  
  srrecordformat(true,"SR record format not correct","Sheaders.html#Sheaders__SR"),  
  srrecordfilename(false,"File SR record start time should match filename","Sheaders.html#Sheaders__SR"), 
  srrecordrounding(false,"SR end value should be rounded up","Sheaders.html#Sheaders__SR"), 
  srrecordstartend(true,"SR end value must be later than start","Sheaders.html#Sheaders__SR"), 


  /**
   * Ends the constant list so the fields and constructors below can follow.
   */
  ;
  
  /**
   * Null for the constants built with the two-argument constructor.
   */
  public final String reference;

  private final String description; 

  /**
   * True makes GCFormatValidationRecord.addError put the problem in errors, false in warnings.
   */
  public final boolean error_or_warning;

  
  GCValidationErrorEnum (boolean error_or_warning, String text) {
    // Delegates with a null reference.
    this(error_or_warning, text,null);
  }
  
  GCValidationErrorEnum (boolean error_or_warning, String text, String ref) {
    this.error_or_warning = error_or_warning;
    this.description = text;
    this.reference = ref;
  }
  
  /**
   * Returns the description instead of the constant name, so GCFormatValidationError.toString
   * shows readable text.
   */
  public String toString() {
    return this.description;
  }
}
