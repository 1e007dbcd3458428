/*
 * Builds a GCFM script that downloads a series of video files in one command and saves it to a
 * file. When no server offset is given, print uses a built-in default. It stores the offset as the
 * SERVER_OFFSET system variable and adds one downloadvideo command that lists a URI for each file.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is used to create a GCFM script that
 * will download a series of SolveDexProjectVideoFiles in one operation
 **/
public class DownloadVideoScriptWriter {

    public DownloadVideoScriptWriter() {
    }

    public void print(String title, String serverOffset, Iterable<SolveDexProjectVideoFile> files, File toFile) throws Exception {
        if(serverOffset==null) {
            serverOffset = "https://au-relay.example";
        }
        GCFMExecutable exe = new GCFMExecutable();
        exe.title = title;
        exe.author = "Acme TouchCounter";
        exe.comment = "Videos for XXX"; // TODO: Better surveyname
        if(serverOffset!=null) {
            exe.pushSystemVariable("SERVER_OFFSET", serverOffset, null);
        }
        ArrayList<String> uris = new ArrayList<>();
        for(SolveDexProjectVideoFile vcf : files) {
            // Each URI keeps the $SERVER_OFFSET placeholder rather than the resolved offset, e.g.
            // a file named a.mp4 becomes $SERVER_OFFSET/a.mp4.
            uris.add("$SERVER_OFFSET/" + vcf.getName());
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uris", uris);
        params.put("overwite", true);
        GCFMExecutable.GCFMExecutableCommand cmd = exe.pushCommand("downloadvideo", params);
        // Labels the command with the file count, e.g. three files give "3 Videos".
        cmd.comment = uris.size() +" Videos";
        GCFMScriptInterpreter.saveV2(exe, toFile);
    }
}
