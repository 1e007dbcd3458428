/*
 * Turns the input and output paths typed into the controller into a list of conversion
 * instructions, then runs them, either on a new thread or on the caller's thread, reporting
 * progress, errors and the final result back to the controller. The handle, addInstructions,
 * activate, run path shares the instructions list, and handle clears it first so each click
 * converts only the current input. Progress lives in one static CurrentConversion, so every
 * instance sees the same running state and activate refuses to start while it reports running. The
 * static exec runs instructions without the controller, and execTabularStationConverter writes one
 * header-only file per station.
 */
package solvedex.gcconvert.javafx;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.GCConvertCommand;
import solvedex.gcconvert.GCConvertCommandCallback;
import solvedex.gcconvert.OnClickConvertFile;
import solvedex.gcconvert.TabularStationConverter;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;

/** A JavaFX specific implementation of {@link OnClickConvertFile} that can run
 * the conversion on a background thread and reports progress to the controller.
 */
public class OnClickConvertFileFXAction extends OnClickConvertFile implements EventHandler<Event>, Runnable
{
    /**
     * Filled by addInstructions and read by run; nothing else empties it apart from handle.
     */
    private final List<ConvertInstructions> instructions = new ArrayList<>();
    /**
     * Source of the input and output text fields, the decoder config, progress and error
     * reporting, and the onAfterConvert hook.
     */
    private final MainController _frm;

    /** Constructed with a reference to the controller */
    public OnClickConvertFileFXAction(MainController frm)
    {
        _frm = frm;
    }

    /** When the event is fired, get the user input and output file and put them in
     * instructions.
     */
    @Override
    public void handle(Event event)
    {
        // handle calls activate even when addInstructions added nothing, so run then goes through
        // zero instructions and reports "Converted 0".
        instructions.clear();
        addInstructions(_frm.inputFile.getText(), _frm.outputFile.getText());
        activate(true);
    }

    /** adds instructions using user input to instructions */
    public int addInstructions(String inputFile, String outputFile)
    {
        if(inputFile==null)
        {
            return 0;
        }

        // With no output path, the input file's parent directory is used; for example
        // "/data/a.txt" gives "/data".
        if(outputFile==null)
        {
            File f = new File(inputFile);
            outputFile = f.getParentFile().getAbsolutePath();
        }

        File decoderConfigFile = null;

        try
        {
            // If getting the decoder config file throws, the exception is swallowed and conversion
            // goes on with a null config file.
            decoderConfigFile = _frm.getDecoderConfigFile();
        }
        catch(Exception E)
        {

        }


        List<ConvertInstructions> newInstructions = createInstructions(inputFile, decoderConfigFile, outputFile);
        // When no instructions can be made, the paths are not saved to the controller and 0 is
        // returned.
        if(newInstructions.size()==0)
        {
            return 0;
        }
        instructions.addAll(newInstructions);

        _frm.saveInputAndOutput(inputFile, outputFile);
        return newInstructions.size();
    }

    /** starts the converter thread */
    public void activate(boolean runThreaded)
    {
        // The running check reads the shared static state, so a second click while a conversion is
        // going throws AlreadyRunningException instead of starting another thread.
        if(currentConversion.isRunning())
        {
            throw new AlreadyRunningException(currentConversion.startTime);
        }
        if(runThreaded)
        {
            Thread t = new Thread(this, "GC Converter");
            t.start();
        }
        else
        {
            run();
        }
    }

    /** keeps track of what we are currently up to */
    public static class CurrentConversion
    {
        /**
         * Zero means idle; started sets it to the current time and completed sets it back to zero.
         */
        private long startTime;
        private int countInputs;
        private int totalInputs;
        private int totalOutputs;

        public boolean isRunning()
        {
            return startTime>0;
        }

        private void started(int instructions)
        {
            totalInputs = instructions;
            startTime = System.currentTimeMillis();
        }

        public double getFractionCompete()
        {
            // An empty run counts as fully complete, so there is no division by zero.
            if(totalInputs==0)
            {
                return 1;
            }
            // For example, 2 of 4 inputs done gives 0.5; run reads this before inc, so the first
            // input reports 0.
            return ((double)countInputs)/(double)totalInputs;
        }
        private void completed()
        {
            startTime = 0L;
            totalInputs=0;
            countInputs=0;
            totalOutputs=0;
        }

        /** Increments the counter **/
        public void inc(int filesOutput)
        {
            countInputs++;
            totalOutputs+=filesOutput;
        }

        /** Returns the result of a conversion operation */
        public String getResultString()
        {
            StringBuilder builder = new StringBuilder("Converted " + totalInputs);
            // With 3 inputs and 5 outputs the text is "Converted 3 input files into 5 output
            // files"; with one or no outputs it stays "Converted 3".
            if(totalOutputs>1)
            {
                builder.append(" input files into " + totalOutputs + " output files");
            }
            return builder.toString();
        }
    }

    /**
     * Static, so it is shared by every instance of this action.
     */
    private static CurrentConversion currentConversion = new CurrentConversion();

    /** Converts the input file with the given tabular converter and writes a
     * header-only file for each station into the output directory.
     *
     * Returns the number of files written
     */
    public int execTabularStationConverter(TabularStationConverter tabularStationConverter) throws Exception
    {
        String inF = _frm.inputFile.getText();
        // The input path comes from the controller's text field, not from the instructions list.
        if(inF==null || inF.length()==0)
        {
            throw new Exception("No file in the input");
        }
        File inFile = new File(_frm.inputFile.getText());
        File outDir = new File(_frm.outputFile.getText());
        int result = 0;
        Iterable<RawTrafficDataHeader> headers = tabularStationConverter.apply(inFile);
        for(RawTrafficDataHeader header : headers)
        {
            // Each file is named with createTimeless from the value of header.S.SI and the
            // headeronly ID, so a repeated value overwrites the earlier file in outDir.
            RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(header.S.SI.getValue(), WKTimelessFileID.headeronly);
            File file = new File(outDir, fileName.toString());

            RawTrafficDataFileTXTEncoder.writeHeader(file, fileName, header);
            result++;
        }


        // The hook is posted to the JavaFX application thread, because this method may be called
        // from another thread.
        if(_frm.onAfterConvert!=null)
        {
            Platform.runLater(_frm.onAfterConvert);
        }

        return result;
    }

    /** Runs the given instructions on the calling thread.
     * Afterwards the {@link ConvertInstructions} objects
     * will contain the resulting raw data files
     *
     * Return the number of outputs
     */
    public static int exec(List<ConvertInstructions> instructions,
                           boolean directoryShouldFailFast,
                           Predicate<ConvertInstructions> callback,
                           GCConvertCommandCallback shouldContinueCallback) throws Exception
    {
        GCConvertCommand cmd = new GCConvertCommand();
        cmd.setCallback(shouldContinueCallback);
        int totalOutputs = 0;
        for(ConvertInstructions inst : instructions)
        {
            if(callback!=null)
            {
                // A false answer from the predicate stops the loop and returns the outputs counted
                // so far, without running that instruction.
                boolean shouldContinue = callback.test(inst);
                if(!shouldContinue)
                {
                    return totalOutputs;
                }
            }
            try
            {
                List<File> resultGCFs = cmd.exec(inst);

                inst.addOutputGCFs(resultGCFs);
                totalOutputs+=resultGCFs.size();
            }
            catch (Exception ex2)
            {
                // A single instruction, or a fail-fast request, makes any error abort the whole
                // batch; otherwise the failing instruction adds no outputs and the loop goes on.
                if(instructions.size()==1 || directoryShouldFailFast)
                {
                    throw ex2;

                }
                else
                {
                    // do not throw if the directory did not want to fail fast

                }
            }
        }
        return totalOutputs;
    }

    Throwable fatalError = null;

    @Override
    public void run()
    {
        // Sets the running state and the input total before the loop, so getFractionCompete and
        // the single-input checks below see the right count.
        currentConversion.started(instructions.size());

        fatalError = null;
        try
        {
            for(ConvertInstructions inst : instructions)
            {
                _frm.startedConvert(currentConversion.getFractionCompete(), inst.inputTrafficData.getName());

                int totalOutputs = 0;
                try
                {
                    GCConvertCommand _cmd = new GCConvertCommand();

                    // counter incremented when a new file is created
                    _cmd.setCallback(_frm.newFileCallback());
                    List<File> resultGCFs = _cmd.exec(inst);

                    totalOutputs += resultGCFs.size();

                    // The result is loaded straight into the controller only when exactly one
                    // input gave exactly one file.
                    if(currentConversion.totalInputs==1 && resultGCFs.size()==1)
                    {
                        // a single result is loaded into the controller
                        _frm.loadResultFile(resultGCFs.get(0));
                    }
                }
                catch (Throwable ex2)
                {
                    // Same failure rule as exec: rethrow for a single input or a fail-fast
                    // directory, so the outer catch records it as fatal; otherwise skip it and
                    // count it as done with zero outputs.
                    if (currentConversion.totalInputs==1 || _frm.directoryShouldFailFast)
                    {
                        throw ex2;
                    }
                }
                // Also counted for a skipped input, so the progress fraction still reaches 1.
                currentConversion.inc(totalOutputs);
            }
        }
        catch (OutOfMemoryError oome)
        {
            // OutOfMemoryError is caught before the general Throwable case so it can ask for
            // garbage collection before the error is shown.
            System.gc();
            fatalError = oome;
            _frm.showError(oome);
        }
        catch (Throwable ex1)
        {
            fatalError = ex1;
            _frm.showError(ex1);
        }
        finally
        {
            // The result text must be built before completed resets the counters, or it would
            // always read "Converted 0".
            String resultString = currentConversion.getResultString();
            currentConversion.completed();

            // completedConvert is only called after a run with no fatal error; showError has
            // already reported a failure.
            if(fatalError==null)
            {
                _frm.completedConvert(resultString);
            }

            // Posted after both success and failure, so the hook always runs once per run.
            if(_frm.onAfterConvert!=null)
            {
                // run on the JavaFX application thread
                Platform.runLater(_frm.onAfterConvert);
            }
        }

    }

    /** raised when a conversion is already running */
    static class AlreadyRunningException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        private AlreadyRunningException(long lastStartTimeMSec)
        {
            // Elapsed time is in whole seconds through integer division; for example, a start
            // 90,500 ms ago shows "[90 seconds]".
            super("Conversion in progress [" + (System.currentTimeMillis() - lastStartTimeMSec)/1000L + " seconds]");
        }
    }
}
