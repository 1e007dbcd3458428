/*
 * Watchdog thread that forcibly destroys a process once a timeout passes or killNow is called,
 * checking about once a second. The clock starts when run begins, not at construction.
 */
package nortetec.ffmpeg;

public class ProcessTimeout extends Thread{
   
    private final Process p;
    private long start;
    private final long timeoutMsecs;
    private boolean wasKilled=false;
    private boolean killnow=false;
    
    public ProcessTimeout(Process p,int timeoutSeconds){
        super.setName("Process kill after "+timeoutSeconds+" seconds");
        this.p=p;
        this.timeoutMsecs=timeoutSeconds*1000;
    }
    
    public long getCurrentDuration(){
        return System.currentTimeMillis()-start;
    }
    
    @Override
    public void run(){
        start=System.currentTimeMillis();
        killnow=false;
        while (getCurrentDuration()<timeoutMsecs&&!killnow){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupt ends the watch without destroying the process or setting wasKilled.
                return;
            }
        } 
        // Reached on timeout and after killNow alike, so wasKilled is true either way.
        p.destroyForcibly();
        wasKilled=true;
    }
    
    public void killNow(){
        this.killnow=true;
    }
    
    public boolean wasKilled(){
        return wasKilled;
    }
    
}
