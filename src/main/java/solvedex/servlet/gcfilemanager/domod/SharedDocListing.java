/*
 * Groups the documents a user authored together with those shared to that user.
 */
package solvedex.servlet.gcfilemanager.domod;

import java.util.ArrayList;
import java.util.List;

public class SharedDocListing {
    public final long authorID;
    public SharedDocListing(long authorID){
        this.authorID=authorID;
    }
    public final List<SharedDoc> authored=new ArrayList<SharedDoc>();
    public final List<SharedDoc> sharedfrom=new ArrayList<SharedDoc>();
    /**
     * Authored IDs are always included; shared IDs are added only where canWrite allows the
     * listing's author to write.
     */
    public List<String> getWriteableIDs(){
        ArrayList<String> result=new ArrayList<String>();
        for (SharedDoc sd:this.authored) result.add(sd.ID);
        for (SharedDoc sd:this.sharedfrom){
            if (sd.canWrite(authorID)) result.add(sd.ID);
        }
        return result;
    }
}
