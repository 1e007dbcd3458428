/*
 * Converts a video file to an .mp4 in an output directory by filling the FFMPEG settings from a
 * ConvertAVIToMP4Inputs and running ffmpeg once. Each pair of execX methods maps a lossy flag to a
 * CRF value and picks a video codec, and every path ends in exec. exec skips the work when the
 * output already exists; otherwise it resets the settings, applies scale, codec, CRF, audio and
 * frame rate, and waits for ffmpeg to finish. The inputs object derives the output name and
 * creates the output directory.
 */
package nortetec.ffmpeg;

import java.io.File;

/**
 * Use FFMPEG to convert an AVI file to MP4 format
 *
 */
public class ConvertAVIToMP4 extends FFMPEGOperation {

	public File execMOV(File input, File mp4Dir, boolean lossy, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		// Lossy gives CRF 40; otherwise -1, which the next overload turns into a stream copy.
		return execMOV(input, mp4Dir, lossy ? 40 : -1, scaleToWidthPx, includeAudio);
	}

	public File execMOV(File input, File mp4Dir, int crf_lossiness, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		ConvertAVIToMP4Inputs inputs = null;
		// A negative CRF selects codec copy; zero or above selects libx264.
		if (crf_lossiness >= 0)
			inputs = new ConvertAVIToMP4Inputs(input, mp4Dir, crf_lossiness, scaleToWidthPx,
					FFMPEG.VideoCodecLibXEnum.libx264, includeAudio);
		else
			inputs = new ConvertAVIToMP4Inputs(input, mp4Dir, crf_lossiness, scaleToWidthPx,
					FFMPEG.VideoCodecLibXEnum.copy, includeAudio);
		return exec(inputs);
	}

	public File execAVI(File avi, File mp4Dir, boolean lossy, int scaleToWidthPx, boolean includeAudio) throws Exception {
		// Lossy gives CRF 35; otherwise -1, which the next overload turns into a stream copy.
		return execAVI(avi, mp4Dir, lossy ? 35 : -1, scaleToWidthPx, includeAudio);
	}

	public File execAVI(File avi, File mp4Dir, int crf_lossiness, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		ConvertAVIToMP4Inputs inputs = null;
		// A negative CRF selects codec copy; zero or above selects libx264.
		if (crf_lossiness >= 0)
			inputs = new ConvertAVIToMP4Inputs(avi, mp4Dir, crf_lossiness, scaleToWidthPx,
					FFMPEG.VideoCodecLibXEnum.libx264, includeAudio);
		else
			inputs = new ConvertAVIToMP4Inputs(avi, mp4Dir, crf_lossiness, scaleToWidthPx,
					FFMPEG.VideoCodecLibXEnum.copy, includeAudio);
		return exec(inputs);
	}

	public File execH264(File input, File mp4Dir, boolean lossy, int scaleToWidthPx, boolean includeAudio,
			int outputFPS) throws Exception {
		// Always re-encodes; lossy means CRF 40, otherwise CRF 18.
		return execH264(input, mp4Dir, lossy ? 40 : 18, scaleToWidthPx, includeAudio, outputFPS);
	}

	public File execH264(File input, File mp4Dir, int crf_lossiness, int scaleToWidthPx, boolean includeAudio,
			int outputFPS) throws Exception {
		ConvertAVIToMP4Inputs inputs = new ConvertAVIToMP4Inputs(input, mp4Dir, crf_lossiness, scaleToWidthPx,
				FFMPEG.VideoCodecLibXEnum.libx264, includeAudio);
		// Set after construction because the constructor has no frame-rate argument; exec applies
		// it as the input frame rate only when positive.
		inputs.outputFPS = outputFPS;
		return exec(inputs);
	}

	public File execH265(File input, File mp4Dir, boolean lossy, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		return execH265(input, mp4Dir, lossy ? 40 : 18, scaleToWidthPx, includeAudio);
	}

	public File execH265(File input, File mp4Dir, int crf_lossiness, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		ConvertAVIToMP4Inputs inputs = new ConvertAVIToMP4Inputs(input, mp4Dir, crf_lossiness, scaleToWidthPx,
				FFMPEG.VideoCodecLibXEnum.libx264, includeAudio);
		return exec(inputs);
	}

	public File execMP4(File input, File mp4Dir, boolean lossy, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		return execMP4(input, mp4Dir, lossy ? 35 : -1, scaleToWidthPx, includeAudio);
	}

	public File execMP4(File input, File mp4Dir, int crf_lossiness, int scaleToWidthPx, boolean includeAudio)
			throws Exception {
		// With a null codec, exec leaves the video codec as reset left it.
		ConvertAVIToMP4Inputs inputs = new ConvertAVIToMP4Inputs(input, mp4Dir, crf_lossiness, scaleToWidthPx, null,
				includeAudio);
		return exec(inputs);
	}

	protected File exec(ConvertAVIToMP4Inputs inputs) throws Exception {
		File result = inputs.getOutput();
		// An existing output is returned as is, without running ffmpeg.
		if (result.exists())
			return result;
		ffmpeg().reset();
		if (inputs.scaleToWidthPx > 0) {
			ffmpeg().vf_chain.setScaleWidth(inputs.scaleToWidthPx);
		}
		if (inputs.codec != null) {
			ffmpeg().codec.v = inputs.codec;
		}
		// The CRF is set even when negative, as in the copy case.
		ffmpeg().crf = inputs.crf_lossiness;
		// Audio is either copied or set to NONE.
		ffmpeg().codec.a = inputs.includeAudio ? FFMPEG.AudioCodeLibXEnum.copy : FFMPEG.AudioCodeLibXEnum.NONE;
		ffmpeg().input.setFile(inputs.input);
		ffmpeg().output.setFile(result);
		if (inputs.outputFPS > 0)
			ffmpeg().input_framerate.set(inputs.outputFPS);
		this.doExecAndWait();
		return result;
	}

	public static class ConvertAVIToMP4Inputs {
		final File input;
		final File mp4Dir;
		int outputFPS;
		final int crf_lossiness;
		final int scaleToWidthPx;
		final boolean includeAudio;
		protected final FFMPEG.VideoCodecLibXEnum codec;

		public ConvertAVIToMP4Inputs(File _input, File _mp4Dir, int _crf_lossiness, int _scaleToWidthPx,
				FFMPEG.VideoCodecLibXEnum _codec, boolean _includeAudio) {
			input = _input;
			crf_lossiness = _crf_lossiness;
			scaleToWidthPx = _scaleToWidthPx;
			includeAudio = _includeAudio;
			codec = _codec;
			// Without a directory, output goes to an mp4 folder beside the input, e.g. clips/a.avi
			// writes into clips/mp4; mkdirs runs here, so the directory exists before exec checks
			// the output.
			if (_mp4Dir == null)
				mp4Dir = new File(input.getParentFile(), "mp4");
			else
				mp4Dir = _mp4Dir;
			mp4Dir.mkdirs();
		}

		/**
		 * Replaces the text after the last dot with mp4, e.g. clip.v1.avi gives clip.v1.mp4.
		 */
		public File getOutput() {
			final int pos = input.getName().lastIndexOf('.');
			String fileName = input.getName().substring(0, pos + 1) + ConvertVideoFromEnum.mp4.name();

			return new File(mp4Dir, fileName);
		}

	}

}
