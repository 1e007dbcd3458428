/*
 * Extracts frames from a video into numbered image files with ffmpeg, and can then rename them to
 * timestamps. exec sets the input, an optional frame-rate filter, the output pattern and the crop,
 * then runs ffmpeg to completion. renamePhotoSequenceFiles works on the resulting files, mapping
 * each numeric name to a time offset from a start time.
 */
package nortetec.ffmpeg;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertVideoToImages extends FFMPEGOperation {

	public static final String StandardPhotoSequenceFormat = "yyyyMMdd_HHmmssSSS";

	public void exec(File inputMP4, int framesPerSecond, File outputImageDir, String pattern, String extNoPeriod,
			FFMPEG.CropArea cropArea) throws Exception {
		super.ffmpeg().reset();
		super.ffmpeg().input.setFile(inputMP4);
		if (framesPerSecond > 0)
			super.ffmpeg().vf_chain.setFPS(framesPerSecond);
		// Without a pattern, frames use %d, a plain number before the extension.
		if (pattern == null)
			pattern = "%d";
		super.ffmpeg().output.setDirWithWildcardExtension(outputImageDir, pattern, '.' + extNoPeriod, null);
		super.ffmpeg().output.overwrite(true);
		super.ffmpeg().vf_chain.setCropVideo(cropArea);

		this.doExecAndWait();
	}

	public static SimpleDateFormat createStandardPhotoSequenceFormat() {
		return RawFmtUtils.simpleDateFormat(StandardPhotoSequenceFormat);
	}

	/**
	 * Renames numbered image files (1.jpg, 2.jpg, ...) to timestamped names,
	 * starting at startTime and spaced by secondsPerImage. Deletes imageDir when
	 * it ends up empty.
	 *
	 * @return the renamed files
	 */
	public static List<File> renamePhotoSequenceFiles(File imageDir, File outputImageDir, int secondsPerImage,
			long startTime) {
		if (outputImageDir == null)
			outputImageDir = imageDir;
		final SimpleDateFormat sdf = createStandardPhotoSequenceFormat();
		// All new names are computed before any rename, so listing and renaming do not interleave.
		Map<String, String> renameTo = new HashMap<String, String>();
		for (File f : imageDir.listFiles()) {
			// The part before the first dot must parse as an integer above zero, so thumb.jpg and
			// 0.jpg are left in place.
			final int pos1 = f.getName().indexOf('.');
			int ID = -1;
			final String ext = f.getName().substring(pos1 + 1);
			try {
				ID = Integer.parseInt(f.getName().substring(0, pos1));
			} catch (Exception e) {
			}
			if (ID > 0) {
				final int seconds = secondsPerImage * (ID - 1);// <-- NOT accounting for skipping images
				// Image n is placed (n-1)*secondsPerImage seconds after startTime: with 5 seconds
				// per image, 3.jpg lands 10000 ms after startTime and is named by that time in
				// yyyyMMdd_HHmmssSSS.
				final long imageTime = startTime + (seconds * 1000L);
				renameTo.put(f.getName(), sdf.format(imageTime) + '.' + ext);
			}
		}
		List<File> outputs = new ArrayList<File>();
		for (Map.Entry<String, String> entry : renameTo.entrySet()) {
			final File from = new File(imageDir, entry.getKey());
			final File dest = new File(outputImageDir, entry.getValue());
			// Any file already at the destination is deleted first; only renames whose destination
			// then exists are returned.
			dest.delete();
			from.renameTo(dest);
			if (dest.exists())
				outputs.add(dest);
		}

		// imageDir is removed only when nothing remains in it, e.g. when every file was numbered
		// and moved to another directory.
		File[] remainingFiles = imageDir.listFiles();
		if (remainingFiles.length == 0)
			imageDir.delete();

		return outputs;
	}

}
