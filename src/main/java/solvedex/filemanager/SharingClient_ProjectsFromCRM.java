/*
 * Presents CRM projects as read-only shared documents for the sharing UI. getDocs and getDoc fetch
 * projects from the GCFM_CRM instance and convert each one through toSharedDoc, which copies
 * project fields onto a SharedDoc. The create, share, delete and unshare calls change nothing:
 * createSharedDoc returns null and saveDoc returns an empty RemoteActionResult.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectList;
import solvedex.domod.RemoteActionResult;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.servlet.gcfilemanager.domod.SharedDocListing;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;

public class SharingClient_ProjectsFromCRM extends SharingClient {

    private final GCFM_CRM crm;

    SharingClient_ProjectsFromCRM(GCFM_CRM crm) {
        this.crm = crm;
    }

    @Override
    public SharedDoc createSharedDoc(SharedDocFormat docFormat, String title, LatLongCoordinate coordinate, File content) throws Exception {
        return null;
    }

    @Override
    public SharedDoc getDoc(String docID, File localStorage) throws Exception {
        // docID must be a decimal number, the GC project ID that toSharedDoc writes as the
        // SharedDoc ID; any other text makes Long.parseLong throw NumberFormatException.
        SolveDexProject p = crm.getProject(Long.parseLong(docID));
        return toSharedDoc(p);
    }

    @Override
    public void shareTo(String docID, String email, boolean writeable) throws Exception {
        //no-op
    }

    @Override
    public SharedDocListing getDocs(SharedDocFormat format) throws Exception {
        SharedDocListing result = new SharedDocListing(userID.getAsLong());
        // Any other format gets an empty listing for the current user, and the CRM is not queried.
        if (format != SharedDocFormat.gcfreaderproject) {
            return result;
        }

        SolveDexProjectList projects = crm.getProjects(
                result.authorID,
                new WKProjectStatusEnum[]{WKProjectStatusEnum.active, WKProjectStatusEnum.pendingcompleted, WKProjectStatusEnum.completed});

        // A project whose creator equals the listing's author goes to authored; a project created
        // by any other user goes to sharedfrom.
        for (SolveDexProject p : projects) {
            SharedDoc sd = toSharedDoc(p);
            if (sd.authorID == result.authorID) {
                result.authored.add(sd);
            } else {
                result.sharedfrom.add(sd);
            }
        }

        return result;
    }

    private SharedDoc toSharedDoc(SolveDexProject p) {
        SharedDoc result = new SharedDoc(Long.toString(p.getGCProjectID()));
        result.title = p.getName();
        result.description = p.getDescription();
        // Length is fixed at 1 for every project rather than measured.
        result.length = 1;
        result.format = SharedDocFormat.gcfreaderproject.getId();
        result.authorID = p.getCreatorUserID();
        result.appID = p.app.ID;
        result.created = p.timing.getCreated();

        result.latlng.setFrom(p.coordinate);
        return result;
    }

    @Override
    public void deleteDoc(String docID) throws Exception {
        //no-op
    }

    @Override
    public void unshareTo(String docID) throws Exception {
        //no-op
    }

    @Override
    public RemoteActionResult saveDoc(SharedDoc doc, boolean contentIsTextOrBinary) throws Exception {
        return new RemoteActionResult();
    }

}
