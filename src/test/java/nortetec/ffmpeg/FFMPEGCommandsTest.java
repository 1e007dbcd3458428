/*
 * Runs the video jobs against a shell script named ffmpeg that appends its argument line to
 * calls.txt and copies stderr.txt to its standard error. Each test can then check the exact
 * command lines built and how the parsers read the tool's output. Trimming, probing a video,
 * pulling frames, and the progress and error callbacks are covered.
 */
package nortetec.ffmpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.videosetup.VideoTrimAction;
import solvedex.filemanager.videoutils.GCFFMPEGVideoUtils;

/** The video jobs against a stand-in ffmpeg script that logs its arguments and prints given lines to stderr. */
class FFMPEGCommandsTest {

	/**
	 * Every run appends one line to calls.txt and writes the same stderr lines, so each call in a
	 * test sees identical output; the script needs a POSIX shell and the execute bit set below.
	 */
	static File fakeFFMPEG(Path dir, String... stderr) throws Exception {
		Files.write(dir.resolve("stderr.txt"), List.of(stderr));
		Path exe = dir.resolve("ffmpeg");
		Files.writeString(exe, "#!/bin/sh\necho \"$@\" >> '" + dir.resolve("calls.txt") + "'\ncat '" + dir.resolve("stderr.txt") + "' >&2\n");
		exe.toFile().setExecutable(true);
		return exe.toFile();
	}

	static List<String> calls(Path dir) throws Exception {
		return Files.readAllLines(dir.resolve("calls.txt"));
	}

	@Test
	void trimActionBuildsTheSeekAndDurationCommands(@TempDir Path dir) throws Exception {
		File exe = fakeFFMPEG(dir);
		File in = dir.resolve("in.mp4").toFile(), out = dir.resolve("out").toFile();
		VideoTrimAction.TrimBuilder trim = new VideoTrimAction.TrimBuilder(null, out);
		trim.inputs.inputMP4 = in;
		String o = new File(out, "in.mp4").getAbsolutePath();
		// 3725 s is 1 h 2 min 5 s, giving -ss 01:02:05; a negative start of -20 seeks from the end
		// with -sseof -00:00:20.
		trim.inputs.setStart(true, 3725);
		trim.exec(exe);
		trim.inputs.setStart(true, -20);
		trim.exec(exe);
		// With no start, only the duration is passed, as -t 00:00:30 placed after the codec
		// options.
		trim.inputs.setStart(false, 0);
		trim.inputs.setDuration(30L);
		trim.exec(exe);
		// no trim at the start: nothing is run
		trim.inputs.setStart(true, 0);
		trim.exec(exe);
		assertEquals(List.of("-y -ss 01:02:05 -i " + in + " -c:v copy -c:a copy " + o,
				"-y -sseof -00:00:20 -i " + in + " -c:v copy -c:a copy " + o,
				"-y -i " + in + " -c:v copy -c:a copy -t 00:00:30 " + o), calls(dir));
	}

	@Test
	void framesArePulledAtIntervalsOfTheVideoLength(@TempDir Path dir) throws Exception {
		File exe = fakeFFMPEG(dir, "Input #0, mov,mp4, from 'in.mp4':", "  Metadata:", "    creation_time   : 2024-03-05T08:00:00.000000Z",
				"  Duration: 00:01:14.43, start: 0.000000, bitrate: 43 kb/s",
				"  Stream #0:0[0x1]: Video: h264 (Baseline), yuv420p(progressive), 1280x720, 23 kb/s, 29.97 fps, 30 tbr, 15360 tbn, 60 tbc",
				"At least one output file must be specified");
		GCFFMPEGVideoUtils utils = new GCFFMPEGVideoUtils();
		utils.init(exe);
		File in = dir.resolve("in.mp4").toFile();
		GetFileSpecs.GetFileSpecsOutput specs = utils.getLengthOfMP4(in);
		// Duration 00:01:14.43 is 74 s plus 430 ms, so 74430 ms.
		assertEquals(74430, specs.durationMSecs());
		assertEquals(29.97, specs.fps);
		assertEquals("2024-03-05T08:00:00.000000Z", specs.creationTime);

		List<Double> progress = new ArrayList<>();
		// Frames every 30 s over 74.43 s fall at 0, 30 and 60 s, so there are three files; 30 s at
		// 30 frames a second is 900 frame indexes per step.
		List<File> frames = utils.pullFrames(in, 30, dir.resolve("frames").toFile(), p -> progress.add(p));
		assertEquals(List.of("in.mp4_001.PNG", "in.mp4_002.PNG", "in.mp4_003.PNG"), frames.stream().map(File::getName).toList());
		List<String> c = calls(dir);
		// The probe with -hide_banner is the second logged call; one call is logged before it.
		assertEquals("-hide_banner -i " + in, c.get(1));
		// one frame each, selected by its index at 30 frames a second
		for (int i = 0; i < 3; i++)
			assertEquals("-i " + in + " -vf \"select=eq(n\\," + (i * 900) + ")\" -vframes 1 " + frames.get(i), c.get(2 + i));
		assertEquals(List.of(0.5, 1.0, 1.5, 0.0), progress);
	}

	@Test
	void progressAndErrorLinesReachTheirReceivers(@TempDir Path dir) throws Exception {
		// The four stderr lines are an error, a progress line, a blank line that reaches neither
		// receiver, and a plain line.
		File exe = fakeFFMPEG(dir, "Unknown encoder 'x'", "frame=  120 fps=29.97 q=28.0 size=1024kB time=01:02:03.45 bitrate=134.3kbits/s speed=1.5x", "   ", "plain line");
		List<String> lines = new ArrayList<>();
		List<OutputProgressLine> progress = new ArrayList<>();
		GrabFrame op = new GrabFrame();
		op.init(new FFMPEG(exe));
		op.setFeedback(new ProcessOutputCallback() {
			public boolean receiveString(String value) { lines.add(value); return true; }
			public boolean receiveOutputProgress(OutputProgressLine p) { progress.add(p); return true; }
		});
		// -sseof -00:00:02 seeks to 2 s before the end, and -update 1 -vframes 1 writes a single
		// image.
		op.execSecondsFromEnd(dir.resolve("in.mp4").toFile(), 2, dir.resolve("last.jpg").toFile());
		assertEquals("-sseof -00:00:02 -i " + dir.resolve("in.mp4") + " -update 1 -vframes 1 " + dir.resolve("last.jpg"), calls(dir).get(0));
		// the error line goes out twice: as an error, then as a line that is no progress
		assertEquals(List.of("Unknown encoder 'x'", "Unknown encoder 'x'", "plain line"), lines);
		OutputProgressLine p = progress.get(0);
		assertEquals(120, p.frame);
		// The 29.97 fps of the progress line reads back as 30.
		assertEquals(30, p.fps);
		assertEquals(1.5, p.speed);
		// time=01:02:03.45 is 3600 + 120 + 3 = 3723 s and 450 ms, so 3723450 ms.
		assertEquals(3723450, p.asLong());

		// A line with no frame or time fields is not valid progress, and an empty progress line
		// counts as 0 ms.
		assertFalse(CommandOutputParser.parseProgressLine("speed=N/A").isValid());
		assertEquals(0, new OutputProgressLine().asLong());
		// Error lines map to constants by their text; the stream mapping line maps to none even
		// though it holds the word unknown.
		assertEquals(WKVideoErrorLine.invalid, WKVideoErrorLine.parseLine("Invalid data; unknown format"));
		assertNull(WKVideoErrorLine.parseLine("Stream mapping: codec unknown here"));
		assertEquals(WKVideoErrorLine.unknown, WKVideoErrorLine.parseLine("[x] unknown"));
	}
}
