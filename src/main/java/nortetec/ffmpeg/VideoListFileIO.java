package nortetec.ffmpeg;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * create input txt file
 * output files line by line as:
 * <pre>
 * # this is a comment
 * file '/path/to/file1.wav'
 * file '/path/to/file2.wav'
 * file '/path/to/file3.wav'
 * </pre>
 */
public class VideoListFileIO implements Closeable{
    
    public final File outputFile;
    
    private PrintWriter out;
    
    private VideoListFileIO(File o){
        this.outputFile=o;
    }

    /**
     * 
     * @param comment can be null
     * @param inputs
     * @return number of inputs added
     */
    public int print(String comment, Iterable<File> inputs){
        // Each call writes once and then closes the writer, so print can only be used once per
        // instance.
        int result=0;
        try{
            if (comment!=null){
                out.println("# "+comment);
            }
            for (File f:inputs){
                //  file 'cars.mkv'
                out.println("file '"+f.getAbsolutePath()+"'");
                result++;
            }
            out.flush();
        }finally{
            out.close();
        }
        return result;
    }
    
    /**
     * 
     * @param inputs
     * @param output
     * @return number of files added to the output
     * @throws IOException 
     */
    public static int print( Iterable<File> inputs, File output) throws IOException{
        
        VideoListFileIO io=new VideoListFileIO(output);
        // PrintWriter(File) truncates or creates the output file.
        io.out =new PrintWriter(output);
        try{
            return io.print(null, inputs);
        }finally{
            // Closing again is harmless, since print has already closed the writer.
            io.close();
        }
    }

    @Override
    public void close() throws IOException {
        if (out!=null)out.close();
    }
    
}
