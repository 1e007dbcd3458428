/*
 * Plugs an MS2 decoder into the raw file converter interface. As written, every member returns a
 * fixed value: canConvert answers false for every file, so a caller that checks it first never
 * sends input here. convert, convertHeader, createOptions, loadText and getGenericFormat return
 * null, and fetchRawRecords does nothing.
 */
package solvedex.gcfreader.extensions.ms2;

import solvedex.GenericCountFileFormat;
import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterOptions;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public class MS2DataDecoder implements SolveDexRawFileConverter {

    /**
     * Returns a newly constructed result with nothing set on it; xmlFile is never read.
     */
    public RawTrafficDataPlusFilename decode(File xmlFile) {
        RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename();

        
        
        return result;
    }
    

    @Override
    public boolean canConvert(File file) {
        
        // A constant false means the converter declines every file, whatever its content.
        return false;
    }

  
    
    @Override
    public String convert(File inputFile, File outputFile, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) throws Exception {
        return null;
    }

   

    @Override
    public RawTrafficDataHeader convertHeader(File inputFile) throws Exception {
        
        return null;
    }

    @Override
    public SolveDexRawFileConverterOptions createOptions() {
        
        return null;
    }

    public void fetchRawRecords(File input, Iterable<Long> times, Predicate<TimedObject> outputRaw) throws Exception {
    }

  

    @Override
    public RawTrafficDataPlusFilename loadText(List<String> lines, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) throws Exception {
        
        return null;
    }

    public GenericCountFileFormat getGenericFormat(File input) {
        return null;
    }
}
