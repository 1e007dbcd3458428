/*
 * Reports conversion progress by printing start, per-file completion and final-count lines to
 * standard output, and answers both continuation queries, completed and test, from the single
 * public shouldContinue flag, so setting it to false from outside makes both return false.
 */
package solvedex.gcconvert.console;

import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.GCConvertCommandCallback;

import java.io.File;

/**
 *   This is a concrete implementation of GCConvertCommandCallback that prints status
 *      to a console.
 *   
 *   It is used by GCConvert() 
 *
 */
public class CommandCallbackInConsole implements GCConvertCommandCallback
{
    public boolean shouldContinue = true;

    private void println(String value)
    {
        System.out.println(value);
    }
    @Override
    public void starting(int numberOfFiles)
    {
        println("Starting " + numberOfFiles);
    }

    @Override
    public boolean completed(ConvertInstructions instruction, File resultGCF)
    {
        println("Completed " + resultGCF.getName());
        return shouldContinue;
    }

    @Override
    public void finished(int successful)
    {
        println("Completed! " + successful + " were successful");
    }

    @Override
    public boolean test(Object t)
    {
        return shouldContinue;
    }
    
    
}
