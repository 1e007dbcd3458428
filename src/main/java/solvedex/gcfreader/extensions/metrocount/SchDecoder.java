/*
 * Turns a vehicle classification scheme stored as an INI-style text file into a
 * VehicleClassificationSystem. loadINI splits the file into bracketed sections of key=value pairs.
 * toSchFile reads the Scheme section for header fields, partition names and aggregate groupings,
 * and reads each Rule section for bounds on axle count, group count, wheelbase, length and
 * per-axle spacing. SchFile.toObservationClassifier then builds the classifier. decodeSch exposes
 * the intermediate SchFile, and apply wraps decode so the decoder can be used as a Function.
 */
package solvedex.gcfreader.extensions.metrocount;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

public class SchDecoder implements Function<File, VehicleClassificationSystem> {
    @Override
    public VehicleClassificationSystem apply(File f) {
        // Function.apply cannot throw checked exceptions, so any read or parse failure is rethrown
        // unchecked with the original as its cause.
        try {
            return decode(f);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public VehicleClassificationSystem decode(File f) throws Exception {
        SchFile sch = decodeSch(f);
        return sch.toObservationClassifier();
    }

    public SchFile decodeSch(File f) throws Exception {
        INIFile iniFile = loadINI(f);        
        return toSchFile(iniFile);
    }
    
    private SchFile toSchFile(INIFile iniFile) {
        SchFile result = new SchFile();
        // The last four characters of the file name are dropped, so "Scheme1.sch" gives the ID
        // "Scheme1"; a name shorter than four characters throws.
        result.ID = iniFile.fileName.substring(0, iniFile.fileName.length() - 4);
        
        // Section lookup ignores case and takes the first matching section.
        INIBlock Scheme = iniFile.getBlock("Scheme");
        
        result.SchemeHelpText = Scheme.getString("SchemeHelpText");
        // Each numeric key must be present, because getDouble and getInteger return null for a
        // missing key and unboxing that into these primitive fields throws a NullPointerException.
        result.Tandem = Scheme.getDouble("Tandem");
        result.CarPartition = Scheme.getInteger("CarPartition");
        result.UnknownPartition = Scheme.getInteger("UnknownPartition");
        result.Species = Scheme.getInteger("Species");
        result.Metric = (Scheme.getInteger("Metric") == 1);
        
        // Names are read from PartitionName0 upward and stop at the first gap, so partitions are
        // created in index order and their list position equals their ID, which
        // SchFile.getPartition(int) relies on; names after a gap are ignored.
        for(int p = 0; p < 200; p++){
            String value = Scheme.getString("PartitionName" + p);
            if(value == null){
                break;
            }
            result.newPartition(p).Name = value;
        }
        // Slot i holds the aggregate ID of partition i. Keys Aggregate0, Aggregate10 and so on up
        // to Aggregate40 each list IDs for consecutive partitions: Aggregate10 = "2 2 3" sets
        // slots 10, 11 and 12 to 2, 2 and 3. Unset slots keep 0.
        int[] aggregateIDs = new int[50];
        for(int agi = 0; agi < 5; agi++){
            int TEN = agi * 10;
            String AggregateX = Scheme.getString("Aggregate" + TEN);
            if(AggregateX != null){
                int[] ids = RawFmtUtils.splitInt(AggregateX.trim(), ' ');
                for(int i = 0; i < ids.length; i++){
                        aggregateIDs[TEN + i] = ids[i];
                }
            }
        }
        // Aggregate names may be sparse; each present AggregateNameN creates aggregate N, which is
        // later found by ID rather than by position.
        for(int agi = 0; agi < 200; agi++){
            String agName = Scheme.getString("AggregateName" + agi);
            if(agName != null){
                result.newAggregate(agi, agName);
            }
        }
        // Linking runs after all aggregates exist. A slot whose partition or aggregate is not
        // found is skipped, and unset slots hold 0, so they link to aggregate 0 when it exists.
        for(int pID = 0; pID < aggregateIDs.length; pID++){
            result.addPartitionToAggregate(pID, aggregateIDs[pID]);
        }
        
        // Each section whose name starts with "Rule" is a rule, and the suffix is its numeric ID:
        // "Rule7" gives 7, while a non-numeric suffix throws NumberFormatException.
        for(INIBlock rule : iniFile.blocks){
            if(rule.ID.startsWith("Rule")){
                int ruleID = Integer.parseInt(rule.ID.substring(4));                
                int pID = rule.getInteger("Partition");
                SchFile.Partition p = result.getPartition(pID);
                // Rules that name a partition beyond the parsed ones are dropped.
                if(p != null){
                    SchFile.Rule r = p.addRule(ruleID);
                    
                    String SpanStr = trimString(rule.getString("Span"));
                    String nAxleStr = trimString(rule.getString("nAxle"));
                    String nGroupStr = trimString(rule.getString("nGroup"));
                    String WheelBaseStr = trimString(rule.getString("WheelBase"));
                    String SPMin0Str = trimString(rule.getString("SPMin0"));
                    String SPMax0Str = trimString(rule.getString("SPMax0"));  
                    
                    // Two-element zero defaults are used when a key is missing or blank, so the
                    // matching has*Rule check on the Rule stays false.
                    double[] Span = new double[2];
                    int[] nAxle = new int[2];
                    int[] nGroup = new int[2];
                    double[] WheelBase = new double[2];
                    
                    // Each value is "min max". Only the first two numbers are copied below, and a
                    // list with fewer than two numbers throws.
                    if(SpanStr != null) Span = splitDouble(SpanStr.trim(), ' ');
                    if(nAxleStr != null) nAxle = RawFmtUtils.splitInt(nAxleStr, ' ');
                    if(nGroupStr != null) nGroup = RawFmtUtils.splitInt(nGroupStr, ' ');
                    if(WheelBaseStr != null) WheelBase = splitDouble(WheelBaseStr, ' ');
                    
                    r.nAxle[0] = nAxle[0];
                    r.nAxle[1] = nAxle[1];
                    r.nGroup[0] = nGroup[0];
                    r.nGroup[1] = nGroup[1];
                    r.WheelBase[0] = WheelBase[0];
                    r.WheelBase[1] = WheelBase[1];
                    r.Span[0] = Span[0];
                    r.Span[1] = Span[1];
                    // Per-axle spacing bounds are read only when SPMax0 is present. SPMin0 and
                    // SPMax0 are parallel lists in which position k bounds spacing k, and addSp
                    // drops all-zero pairs.
                    if(SPMax0Str != null){
                        double[] SPMin0 = splitDouble(SPMin0Str, ' ');
                        double[] SPMax0 = splitDouble(SPMax0Str, ' ');
                        for(int axleID = 0; axleID < SPMin0.length; axleID++){
                            r.addSp(axleID,SPMin0[axleID],SPMax0[axleID]);
                        }
                    }                    
                }
            }
        }
        
        return result;
    }
    
    /**
     * Strips surrounding whitespace and one trailing semicolon, then treats anything of one
     * character or less as absent: " 2 5;" becomes "2 5", while ";" and "0;" become null.
     */
    private String trimString(String value){
        if(value == null){
            return null;
        }
        value = value.trim();
        if(value.endsWith(";")){
            value = value.substring(0, value.length()-1);
        }
        if(value.length() <= 1){
            return null;
        }
        return value;
    }
    
    /**
     * Lines before the first section header are ignored. A header must start with '[' and end with
     * ']' exactly as read, with no trimming, and its inner text becomes the section ID.
     */
    private INIFile loadINI(File f) throws Exception {
        List<String> lines = CopyUtils.loadStrings(f);
        INIFile result = new INIFile();
        result.fileName = f.getName();
        INIBlock currentBlock = null;
        for(String s : lines){
            if( s.startsWith("[") && s.endsWith("]")){
                currentBlock = new INIBlock();
                currentBlock.ID = s.substring(1, s.length() - 1);                
                result.blocks.add(currentBlock);
                continue;
            } 
            if(currentBlock != null){
                currentBlock.addLine(s);
            }
        }
        return result;
    }
    
    /**
     * Sections are kept in file order, and fileName is the source of the scheme ID.
     */
    class INIFile {
        private String fileName;
        public final List<INIBlock> blocks = new ArrayList<>();
        
        public INIBlock getBlock(String blockID){
            for(INIBlock b : blocks){
                if( b.ID.equalsIgnoreCase(blockID)){
                    return b;
                }
            }
            return null;
        }
    }
        
    public class INIBlock {
        public String ID;
        /**
         * lines keeps every pair in order, duplicates included, while map keeps only the last
         * value for each key.
         */
        public final List<String[]> lines = new ArrayList<>();
        
        private final HashMap<String,String> map = new HashMap<>();
        
        public String getString(String name){
            return map.get(name);
        }
        
        public Double getDouble(String name){
            String value = map.get(name);
            return (value != null) ? Double.parseDouble(value) : null;
        }
        
        public Integer getInteger(String name){
            String value = map.get(name);
            return (value != null) ? Integer.parseInt(value) : null;
        }
        
        public void addLine(String s){
            // Splits at the first '=', so a value may itself contain '='. Key and value keep their
            // whitespace, and lines without '=' are ignored.
            int posEq = s.indexOf('=');
            if(posEq == -1){
                return;
            }
            String name = s.substring(0, posEq);
            String value = s.substring(posEq + 1);
            lines.add(new String[]{name,value});
            map.put(name, value);
        }
        
        @Override
        public String toString(){
            return ID + " (" + lines.size() + ")";
        }
    }
    
    // Parses the numbers separated by runs of the given character.
    private double[] splitDouble(String line, char c){        
        // Each entry records the start index and length of one run of non-separator characters.
        List<int[]> pos = new ArrayList<>();
        int[] current = null;
        for(int i = 0; i < line.length(); i++){
            if(line.charAt(i) != c){
                if(current == null){
                    current = new int[2];
                    current[0] = i; 
                    pos.add(current);                    
                }
            } else {
                // A separator closes the open run, and consecutive separators open nothing, so
                // "1.5  2.0" yields two numbers with no empty token.
                if(current != null){
                    current[1] = i - current[0];
                    current = null;
                }
            }
        }
        // Closes a run that reaches the end of the line.
        if(current != null){
            current[1] = line.length() - current[0];
        }
        double[] result = new double[pos.size()];
        for(int i = 0; i < pos.size(); i++){
            int[] p = pos.get(i);
            result[i] = Double.parseDouble(line.substring(p[0], p[0] + p[1]));
        }
        return result;
    }
    
}
