/*
 * Rebuilds SharedDoc and SharedDocListing objects from maps holding parsed JSON, reading the same
 * keys and date format that SharedDocJSON writes. Description and content are never read.
 */
package solvedex.servlet.gcfilemanager.domod;

import solvedex.traffic.formats.RawFmtUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SharedDocJSONParser {
    public SharedDocJSONParser(){
        this.sdf=RawFmtUtils.ISO8601();
    }
    private final SimpleDateFormat sdf;
    public SharedDoc parseSharedDoc(Map json) throws Exception{
        SharedDoc result=new SharedDoc((String)json.get("docid"));
        // Required keys: a missing authorid, created, length, modified or modifiedby value makes
        // toString throw NullPointerException, which aborts the whole document.
        result.authorID=Long.parseLong(json.get("authorid").toString());
        result.appID=(String)json.get("appid");
        result.created=sdf.parse(json.get("created").toString()).getTime();
        result.title=(String)json.get("title");
        result.format=(String)json.get("format");
        result.length=Long.parseLong(json.get("length").toString());
        result.lastModified=sdf.parse(json.get("modified").toString()).getTime();
        result.lastModifiedBy=Long.parseLong(json.get("modifiedby").toString());
        // Latitude is assigned before longitude is parsed, so a bad longitude still leaves the
        // parsed latitude in place.
        try {
            result.latlng.latitude=Double.parseDouble(json.get("latitude").toString());
            result.latlng.longitude=Double.parseDouble(json.get("longitude").toString());
        } catch (Exception ex){
            //if anything is wrong, ignore it, location info is optional.
        }
        // sharedto must be present; each entry goes through addSharedTo, so a repeated userid
        // keeps the last entry.
        List sharedto=(List)json.get("sharedto");
        for(int i=0; i<sharedto.size(); i++) parseSharedTo((Map)sharedto.get(i), result);
        return result;
    }
    private void parseSharedTo(Map json, SharedDoc result) throws Exception{
        // A missing or null writeable value fails when it is unboxed.
        SharedDocUser s=result.addSharedTo(Long.parseLong(json.get("userid").toString()),
                (Boolean)json.get("writeable"));
        s.lastEdit=sdf.parse(json.get("lastedit").toString()).getTime();
    }
    public SharedDocListing parseSharedDocListing(Map json) throws Exception{
        List authored=(List)json.get("authored");
        List sharedfrom=(List)json.get("sharedfrom");
        // Documents are appended in the order they appear, authored ones first.
        SharedDocListing result=new SharedDocListing(Long.parseLong(json.get("authorid").toString()));
        for (int i=0; i<authored.size(); i++){
            SharedDoc sd=parseSharedDoc((Map)authored.get(i));
            result.authored.add(sd);
        }
        for (int i=0; i<sharedfrom.size(); i++){
            SharedDoc sd=parseSharedDoc((Map)sharedfrom.get(i));
            result.sharedfrom.add(sd);
        }
        return result;
    }
}
