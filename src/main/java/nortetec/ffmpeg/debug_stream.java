/*
 * Reader thread that splits a process's output stream into lines and hands each to a callback. run
 * polls the stream through appendLineOrSleep, which reads only bytes already available, cuts lines
 * at CR, LF or MAX_LINE_LENGTH_BYTES, and may sleep between passes. The loop stops on interrupt,
 * when the callback returns false, or on an error, kept in error unless it is an
 * InterruptedException.
 */
package nortetec.ffmpeg;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.function.Predicate;

public class debug_stream extends Thread {

    private final BufferedInputStream in;
    public long sleepTimeMSecs=0L;         //default is running flat out
    public int MAX_LINE_LENGTH_BYTES=1024;  //bytes or ASCII characters
    final Predicate<Object> callback;
    
    public Throwable error;
	
    debug_stream(InputStream in,String name, Predicate<Object> cb) {
        super.setName( name );
        this.in=(in instanceof BufferedInputStream)?(BufferedInputStream)in:new BufferedInputStream(in);
        callback=cb;
    }

    @Override
    public void run() {
        
        LastLine lastLine = new LastLine();
        
        try {
            while(true){
                if (isInterrupted())break;
                boolean shouldContinue=appendLineOrSleep(lastLine);
                // Returning here skips the final flush below, so a partial line is dropped when
                // the callback asked to stop.
                if (shouldContinue==false)return;
            }
        } catch(Throwable ex) {
            if (ex instanceof InterruptedException){
                
            }else{
                error=ex;
            }
        }

        //print the last line
        try{
            // One more drain, then text left without a line end is passed on; that callback's
            // answer is ignored.
            appendLineOrSleep(lastLine);
        }catch(Throwable ex){
            //quietly fail
        }
        if (lastLine.length()>0){
            
            if (callback!=null)callback.test( lastLine.toString() );
                
            lastLine.reset();
        }
    }

    /**
     * 
     * @param lastLine
     * @return false if the callback asked to stop, otherwise true
     * @throws Exception 
     */
    private boolean appendLineOrSleep(LastLine lastLine) throws Exception {
        
        //read chunk by chunk
        final byte[] chunk=new byte[256];
        while(in.available()>0){
            
            int didRead=in.read( chunk );
        
            for (int i=0; i<didRead; i++){
            
                // Each byte becomes one char, so multi-byte characters are not decoded.
                char c=(char) chunk[i];

                // A CRLF pair ends the line at CR, then hands an empty line to the callback at LF.
                boolean isEndOfLine=c=='\n'||c=='\r';
                boolean isTooLong=lastLine.length()>=MAX_LINE_LENGTH_BYTES;

                if (isEndOfLine||isTooLong){

                    try{
                        if (callback!=null){
                            boolean shouldContinue=callback .test( lastLine.toString() );
                            if (shouldContinue==false){
                                return false;
                            }
                        }
                    }finally{
                        // Runs even if the callback throws, so an emitted line is never carried
                        // forward.
                        lastLine.reset();

                        // With the limit at 1024, the 1025th character starts the next line
                        // instead of being lost.
                        if (isTooLong){
                            lastLine.append(c);
                        }
                    }
                }else{
                    lastLine.append( c );
                }
            }
        }
        
        if (sleepTimeMSecs>0){
            Thread.sleep(sleepTimeMSecs);
        }
        
        return true;
        
    }

    static class LastLine{
        private StringBuilder l = new StringBuilder();
        public void reset(){
            l = new StringBuilder();
        }
        @Override
        public String toString(){
            return l.toString();
        }
        public LastLine append(char c){
            l.append(c);
            return this;
        }
        public int length(){
            return l.length();
        }
    }
	
}
