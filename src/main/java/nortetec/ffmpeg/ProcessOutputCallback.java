package nortetec.ffmpeg;

import java.util.function.Predicate;

public class ProcessOutputCallback implements Predicate<Object>{
    
    /**
     * to be notified about each line of output from process
     * @param value
     * @return true only if processing should continue
     */
    public boolean receiveString(String value){ 
        return true;
    }
    
    /**
     * to be notified about each progress line of output from process
     * @param progress
     * @return true only if processing should continue
     */
    public boolean receiveOutputProgress( OutputProgressLine progress){ 
        return true;
    }

    @Override
    public final boolean test(Object t) {
        // Null and blank lines are swallowed, and processing continues.
        if (t==null){
            return true;
        }
        String line=t.toString().trim();
        if (line.length()>0){
                
            // A line matching an error keyword is first passed to receiveString. It may then be
            // passed again below if it is not a valid progress line, so such lines can arrive
            // twice.
            try{
                WKVideoErrorLine e=WKVideoErrorLine.parseLine(line);
                if (e!=null){
                    boolean shouldContinue=receiveString(line);
                    if (shouldContinue==false)return false;
                }
    
                Object o=CommandOutputParser.parseLine(line);
                if (o instanceof OutputProgressLine){
                    OutputProgressLine pl=(OutputProgressLine) o;
                    if (pl.isValid()){
                        // Valid progress lines go only to receiveOutputProgress. They are never
                        // also sent as a string.
                        return receiveOutputProgress((OutputProgressLine) o);
                    }
                }
            }catch(Exception ee){
                //fine, cant be parsed, fall through to normal way of parsing
            }
            return receiveString(line);
        }
        return true;
    }
}
