/*
 * Grabs a still image from a camera: each per-OS method picks an OSVariant, which configures the
 * FFMPEG input and output for that platform's capture device, and optional flips are then added to
 * the filter chain. reset must run before initGrabCamImage, or it would wipe the variant's
 * settings. The started process is stored in proc.
 */
package nortetec.ffmpeg;

import java.io.File;

public class GrabCamImage extends FFMPEGOperation {
	Process proc;

public String execWindows(String cameraName, File outputJPG, boolean blocking) throws Exception {
	return exec(OSVariant.dshow, cameraName, outputJPG,blocking,false,false);
}

public String execLinux(String cameraName, File outputJPG, boolean blocking) throws Exception {
	return exec(OSVariant.v4l2, cameraName, outputJPG,blocking,false,false);
}

public String execMac(String cameraName, File outputJPG, boolean blocking) throws Exception {
	return exec(OSVariant.avfoundation, cameraName, outputJPG,blocking,false,false);
}

	public String exec(OSVariant f,String cameraName, File outputJPG, boolean blocking,boolean hflip,boolean vflip) throws Exception {

		ffmpeg().reset();
			f.initGrabCamImage(ffmpeg(), cameraName,outputJPG);
			ffmpeg().vf_chain.setFlipVideo(hflip, vflip);
		outputJPG.delete();
		outputJPG.getParentFile().mkdir();

		proc = super.doExec(blocking);

		return ffmpeg().toString();
	}

}
