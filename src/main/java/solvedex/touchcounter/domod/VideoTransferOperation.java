/*
 * Extends a camera video file record with the state of a transfer: a toggleable "using" flag,
 * project, survey, company and analyst fields, a status enum and a percent-complete value.
 * transfer_information holds different text depending on the status: the duration in whole seconds
 * on completion, or the exception class and message on error. filePath joins the original
 * directory with the file name and is null when no directory is set, in which case exists reports
 * false.
 */
package solvedex.touchcounter.domod;

import solvedex.domod.VideoCameraFile;

import java.io.File;

public final class VideoTransferOperation extends VideoCameraFile {

    private boolean using;
    
    public boolean getUsing() {
        return using;
    }
    
    public void setUsing(boolean value) {
        this.using = value;
    }
    
    public void toggleUsing() {
        setUsing(!using);
    }
    public long projectID = 0;
    public String surveyID = null;
    public long transfer_companyid;

    public String analystCnxID;
    public String transfer_information;
    
    public File filePath() {
        return (this.getOriginalDirectory() != null)
                ? new File(getOriginalDirectory(), getFilename())
                : null;
    }
    
    public boolean exists() {
        File f = filePath();
        return (f != null) ? f.exists() : false;
    }
    
    public String getFileDir() {
        return (this.getOriginalDirectory() != null) ? this.getOriginalDirectory().getAbsolutePath() : null;
    }
    
    public String getFilename() {
        return super.fileName;
    }
    
    public void setNotStarted() {
        this.transfer_status = TransferOpStatus.notstarted;
        // -1 means there is no progress value; the error state uses it too.
        this.pctComplete = -1;
    }

    public void setCompleted(long durationMSecs) {
        // Integer division truncates, so 2500 ms is stored as "2".
        this.transfer_information = Long.toString(durationMSecs / 1000);
        this.transfer_status = TransferOpStatus.completed;
        this.pctComplete = 100;
    }
    
    public void setError(Throwable ex) {
        this.transfer_status = TransferOpStatus.error;
        // A null exception message is rendered as the text "null" by string concatenation.
        this.transfer_information = ex.getClass().getName() + " " + ex.getMessage();
        this.pctComplete = -1;
    }

    
    public enum TransferOpStatus {
        notstarted,
        active,
        completed,
        error
    }
    
    public TransferOpStatus transfer_status = TransferOpStatus.notstarted;
    /**
     * Defaults to 0 until setNotStarted, setCompleted or setError assigns -1 or 100.
     */
    public int pctComplete;
    
}
