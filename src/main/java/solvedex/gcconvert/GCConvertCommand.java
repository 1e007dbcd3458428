/*
 * Runs conversion instructions, either one at a time or a directory of them, choosing a converter
 * for each and reporting progress to an optional callback. exec picks a converter from the
 * instruction's format key, or falls back to a default class loaded by name. It hands that
 * converter the callback and runs it. When a year filter is set, exec reloads each produced file
 * and deletes those outside the filter. execDirectory loads every file in a directory as an
 * instruction and wraps the runs in starting, completed and finished callback calls.
 */
package solvedex.gcconvert;

import solvedex.GCFileConverter;
import solvedex.SolveDexRawFileConverterInfo;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** the point of this class is to take in a list of conversion instructions, and create the proper converter that will convert it
 */
public class GCConvertCommand implements GCConvertExec {
    
    /**
     * Holds the converter only while exec runs; it is cleared both before and after.
     */
    private GCConvertExec cExec = null;
    private GCConvertCommandCallback callback;
    public GCConvertCommand(){}

    @Override
    public void setCallback(GCConvertCommandCallback value) {
        this.callback = value;
    }
    
    /**
     * Returns the number of instructions run, not the number of files produced. When the path is
     * missing or is a plain file, the callback gets finished(0). An empty directory returns 0
     * without any callback call.
     */
    public int execDirectory(File inputInstructionDir) throws Exception {
        ArrayList<ConvertInstructions> instructions = new ArrayList<>();
        if ( inputInstructionDir.exists() && !inputInstructionDir.isFile() ){
            // Every file in the directory is read as an instruction file; a load failure ends the
            // whole run with that exception.
            for ( File instFile : inputInstructionDir.listFiles() ){
                ConvertInstructions inst = ConvertInstructions.load(instFile);
                instructions.add(inst);
            }
            // no point in doing any directory stuff if there are no instructions
            if ( instructions.size() == 0 )
                return 0;
        } else {
            if ( this.callback != null )
                this.callback.finished(0);
            return 0;
        }
        int counted = 0;
        if ( this.callback != null )
            this.callback.starting(instructions.size());
        try {
            for ( ConvertInstructions instruction : instructions ){
                List<File> resultGCFs = exec(instruction);
                counted++;
                if ( this.callback != null ) {
                    for ( File resultGCF : resultGCFs ){
                        // A false answer stops reporting the remaining outputs of this instruction
                        // only; the outer loop still runs the next instruction.
                        boolean shouldContinueFromCallback = this.callback.completed(instruction, resultGCF);
                        if ( !shouldContinueFromCallback )
                            break;
                    }
                }
            }
        } finally {
            // Runs even when an instruction throws, so the callback always hears how many
            // instructions completed before the failure.
            if ( this.callback != null )
                this.callback.finished(counted);
        }
        return counted;
    }
    
    // returns the version info of the GC file converter
    public static SolveDexRawFileConverterInfo getFileConverterVersion() throws Exception {
        return GCFileConverter.getVersion(null);
    }

    @Override
    public List<File> apply(ConvertInstructions instruction) {
        try {
            return exec(instruction);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
    }
    
    public List<File> exec(ConvertInstructions instruction) throws Exception {
        // Dispose of any previous converter
        this.cExec = null;
        try {
            if ( instruction.formatKey != null )
                this.cExec = InternalFormatExec.createConverter(instruction.formatKey);
        } catch ( Exception e ){
            // can't create a converter based on the key, fall back to the default converter below
        }
        if ( this.cExec == null )
            this.cExec = (GCConvertExec) Class.forName("solvedex.gcconvert.TrafficServerFormatExec").newInstance();
        this.cExec.setCallback(this.callback);
        List<File> result = null;
        try {
            result = this.cExec.apply(instruction);
        } finally {
            // Cleared even when the conversion throws, so no converter outlives the call.
            this.cExec = null;
        }
        if ( instruction.hasYearFilter() ) {
            List<File> gcfs = new ArrayList<>();
            for ( File gcf : result ){
                // Each output is decoded again so that its header start time can be checked, with
                // the file name's date as a fallback inside isIncluded. Outputs outside the filter
                // are deleted from disk and dropped from the returned list.
                RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(gcf, false);
                RawTrafficDataFilename fn = new RawTrafficDataFilename(gcf.getName());
                if ( instruction.isIncluded(rtd.header, fn) )
                    gcfs.add(gcf);
                else
                    gcf.delete();
            }
            result = gcfs;
        }
        return result;
    }

}
