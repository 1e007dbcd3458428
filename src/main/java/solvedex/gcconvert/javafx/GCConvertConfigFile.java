/*
 * Persists the last input and output directories and a fixed-directories flag in
 * gcfconverter.properties under a chosen directory, by default the system temp directory. Saving
 * reads the current file first, so keys not set here survive, and every read or write failure is
 * swallowed.
 */
package solvedex.gcconvert.javafx;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 *   This is a wrapper around a .properties file that stores the last directories
 *      used for input/output
 * 
 */
public class GCConvertConfigFile
{

    private final File gcconvertFile;

    public GCConvertConfigFile(File homeDir)
    {
        this.gcconvertFile = new File(homeDir, "gcfconverter.properties");
    }

    public File getDecoderConfigFile()
    {
        return new File(this.gcconvertFile.getParentFile(), "gcfconverter_decoder.properties");
    }

    public GCConvertConfigFile() throws IOException
    {
        // A temp file is created only to learn the temp directory; this throws IOException if it
        // cannot be created.
        this(File.createTempFile("DUMMY", ".dat").getParentFile());
    }

    public void saveInputAndOutput(String inFile, String outFile, boolean dirsAreFixed)
    {
        Properties props = toProps();

        // Null or empty paths keep the value the file already held, while fixed is always
        // rewritten.
        if (inFile != null && inFile.length() > 0)
        {
            props.setProperty("input", inFile);
        }
        if (outFile != null && outFile.length() > 0)
        {
            props.setProperty("output", outFile);
        }
        props.setProperty("fixed", Boolean.toString(dirsAreFixed));

        try
        {
            CopyUtils.storeProperties(props, gcconvertFile, null);
        }
        catch (Exception e)
        {
        }
    }

    public Properties toProps()
    {
        try
        {
            return CopyUtils.loadProperties(gcconvertFile);
        }
        catch (Exception e)
        {
        }
        return new Properties();
    }

}
