package solvedex.gcconvert.console;

import solvedex.gcconvert.GCConvertCommand;
import solvedex.gcconvert.GCConvertUIParams;

import java.io.File;

/**
 * This is just a sample file demonstrating how to use GCConvertCommand from the console
 *   without even going through the GUI
 *
 */
public class GCConvert
{
    /**
     * Batch-only entry point: reads the instruction directory from the arguments and converts
     * every file in it with console progress.
     */
    public static void main(String[] args) throws Exception
    {
        GCConvertUIParams params = GCConvertUIParams.load(args);
        GCConvertCommand cmd = new GCConvertCommand();
        CommandCallbackInConsole callback = new CommandCallbackInConsole();
        cmd.setCallback(callback); // because we want to see progress on lots of gcf files        
        cmd.execDirectory(new File(params.inputInstructionDir));
        // Exits explicitly so the JVM ends once execDirectory returns, whatever state the command
        // leaves behind.
        System.exit(0);
    }
}
