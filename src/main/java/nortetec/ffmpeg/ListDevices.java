/*
 * Finds capture-device names by running ffmpeg with the device-listing options for the dshow
 * format and keeping the quoted names from its output. execWindows hands two GetAllLines
 * collectors to setFeedback, starts the process, then parses only the lines the second collector
 * gathered; execLinux runs nothing and returns an empty list.
 */
package nortetec.ffmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * ffmpeg -list_devices true -f dshow -i dummy 
 */
public class ListDevices extends FFMPEGOperation{

    public List<String> execWindows() throws Exception {
        
        GetAllLines g=new GetAllLines();
        GetAllLines e=new GetAllLines();
        
        super.setFeedback(g,e);
        
        String[] cmds={ffmpeg().exe.getAbsolutePath(),
            "-list_devices","true",
            "-f",OSVariant.dshow.name(),
            "-i","dummy"};
        startProcess(cmds,true);        
        
        return convertLines( e.result );
    }
    
    public List<String> execLinux() throws Exception {
        
        List<String> result=new ArrayList<>();
        return result;
    }
    
    /**
     * [dshow @ 000001d019e84000] "USB Video" (video)<br>
     * @param strs
     * @return 
     */
    List<String> convertLines(List<String> strs){
        List<String> result=new ArrayList<>();
        for (String line:strs){
            if (line.startsWith("[")){
                int pos=line.indexOf("]");
                if (pos>-1){
                    // For [dshow @ 000001d019e84000] "USB Video" (video), the text after ']'
                    // starts with a quote, the closing quote is at index 10, and USB Video is
                    // kept; lines lacking a bracket tag or quoted name are skipped.
                    String name=line.substring(pos+1).trim();
                    if (name.startsWith("\"")){
                        int pos2=name.indexOf("\"", 1);
                        if (pos2>-1){
                            String actualname=name.substring(1, pos2);
                            String filetype=name.substring(pos2+1).trim();
                            result.add(actualname);
                        }
                    }
                }
            }
        }
        return result;
    }
    
    static class GetAllLines implements Predicate<Object> {
        
        final List<String> result=new ArrayList<>();

        @Override
        public boolean test(Object t) {
            // Blank lines are dropped and true is always returned, so collecting never stops the
            // reader.
            String line=t.toString().trim();
            if (line.length()>0){
                result.add(line);
            }
            return true;
        }
    }
}
