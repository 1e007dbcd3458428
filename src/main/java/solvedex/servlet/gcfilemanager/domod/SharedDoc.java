/*
 * Holds one shared document's metadata, its optional backing file and a per-user share table. Time
 * and length come from the explicit fields when they are positive, and otherwise from the file.
 * Access checks treat the author as full owner and consult sharedTo for everyone else.
 */
package solvedex.servlet.gcfilemanager.domod;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class SharedDoc implements TimedObject, CoordinateObject{
    @Override
    public long getTime(){return this.lastModified();}
    public SharedDoc(String id){
        this.ID=id;
    }
    public final LatLongCoordinate latlng=new LatLongCoordinate();
    public LatLongCoordinate getCoordinate(){return latlng;}
    public String appID; //may be null, doc may have been uploaded by user.
    public final String ID;
    public long authorID;
    public long created;
    public String title;
    public String description;
    public String format;
    public long lastModifiedBy; //authorID or some other edit userID
    public long lastModified; //in UTC milliseconds
    public long length;
    public File content;
    /**
     * Zero or negative means unset, so the value falls back to the file's timestamp, which File
     * reports as 0 when the file is missing. With no file at all the result is 0.
     */
    public long lastModified(){
        if (lastModified>0) return lastModified;
        else if (content!=null) return content.lastModified();
        else return 0;
    }
    /**
     * Uses the same fallback as lastModified, taking the file size in bytes.
     */
    public long length(){
        if(length>0) return length;
        else if (content!=null) return content.length();
        else return 0;
    }
    /**
     * Keyed by user ID, so one user has at most one share entry; the HashMap gives no iteration
     * order.
     */
    public final Map<Long, SharedDocUser> sharedTo=new HashMap<Long, SharedDocUser>();
    public boolean printTo(PrintWriter out) throws IOException{
        // Returns false and writes nothing when there is no file, the file is missing, or it is
        // empty.
        if (content!=null && content.exists() && content.length()>0) {
            CopyUtils.copyAsText(content, out);
            return true;
        } else return false;
    }
    public boolean writeTo(OutputStream out) throws IOException{
        if (content!=null && content.exists() && content.length()>0) {
            CopyUtils.copy(content, out);
            return true;
        } else return false;
    }
    public boolean canRead(long userID){
        // Any share entry grants read access, whether writeable or not.
        if (userID==authorID) return true;
        else return sharedTo.containsKey(userID);
    }
    public boolean canWrite(long userID){
        if (userID==authorID) return true;
        else {
            SharedDocUser user=sharedTo.get(userID);
            if (user==null) return false;
            else return user.writeable;
        }
    }
    public String toString(){
        return ID+" ["+authorID+"]";
    }
    /**
     * Replaces any earlier entry for the same user; the new entry's lastEdit starts at 0.
     */
    public SharedDocUser addSharedTo(long userID, boolean writeable){
        SharedDocUser r=new SharedDocUser();
        r.userID=userID;
        r.writeable=writeable;
        this.sharedTo.put(r.userID, r);
        return r;
    }
}
