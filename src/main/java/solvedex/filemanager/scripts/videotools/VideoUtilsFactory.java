/*
 * Maps each constant to the name of a video frame utility class and creates an instance by
 * reflection through its public no-argument constructor. createDefault uses U2.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.imageutils.VideoFrameUtils;

public enum VideoUtilsFactory
{
    U1("solvedex.imageutils.jcodec.GCJCodecVideoUtils"),
    U2("solvedex.filemanager.videoutils.GCFFMPEGVideoUtils");

    public final String className;
    VideoUtilsFactory(String cn)
    {
        this.className = cn;
    }

    public VideoFrameUtils create() throws Exception
    {
        Class c = Class.forName(className);
        return (VideoFrameUtils) c.getConstructor().newInstance();
    }

    public static VideoFrameUtils createDefault() throws Exception
    {
        return U2.create();
    }


}
