/*
 * Runs the trackmatching script end to end on temporary folders and checks what it writes.
 * inputs() writes a reference_tracks.json with two movements and returns TrackMatchingInputs that
 * read track files from dir/tracks on a 40 x 30 screen. Each test writes CSV box files under a
 * video folder, calls trackmatching.execute with a message callback, then parses dir/index.json
 * and checks the SVG, reference and score files. The callback's boolean result decides whether the
 * run goes on, so m -> false stops it with UserTerminatedException.
 */
package solvedex.tupiai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.scripts.UserTerminatedException;
import solvedex.filemanager.scripts.trackmatching;
import solvedex.tupiai.trackmatching.TrackBoxFileDecoderEnum;
import solvedex.tupiai.trackmatching.TrackMatchingInputs;

/** Track matching as the trackmatching script runs it, on a small 40 x 30 screen. */
class TupiAITest {

	/**
	 * Column order of every box row below: x and y are the top-left corner, so a 2x2 box at 3,9 is
	 * centred on 4,10.
	 */
	static final String BOXES = "frame_number,track_id,class_id,score,x,y,width,height";

	/**
	 * Creates the parent folders first, so nested paths like tracks/<video>/t1.csv can be written
	 * in one call; an existing file is overwritten.
	 */
	static void write(Path p, String... lines) throws Exception {
		Files.createDirectories(p.getParent());
		Files.write(p, List.of(lines));
	}

	/** tracks under dir/tracks, no working directory given (so dir is used); reference movements east along y=10 and south along x=20 */
	static TrackMatchingInputs inputs(Path dir) throws Exception {
		// Each movement has two points: east spans x 2 to 37 across the 40 px width, south spans y
		// 2 to 27 within the 30 px height.
		write(dir.resolve("reference_tracks.json"), "[{\"id\":\"east\",\"points\":[{\"frameID\":0,\"x\":2,\"y\":10},{\"frameID\":1,\"x\":37,\"y\":10}]},"
				+ "{\"id\":\"south\",\"points\":[{\"frameID\":0,\"x\":20,\"y\":2},{\"frameID\":1,\"x\":20,\"y\":27}]}]");
		TrackMatchingInputs in = new TrackMatchingInputs();
		in.paths.input = dir.resolve("tracks").toString();
		in.setScreenDimensions(40, 30);
		return in;
	}

	@Test
	void trackMatchingAssignsEachTrackToItsMovement(@TempDir Path dir) throws Exception {
		TrackMatchingInputs in = inputs(dir);
		// The video folder name carries the camera and the start time 240305-080000, which the
		// datetime assertion below reads as 2024-03-05 08:00:00.
		Path video = dir.resolve("tracks/CAM1--240305-080000.mp4");
		// 2x2 boxes whose centres run along y=10, along x=20, and a single box
		write(video.resolve("t1.csv"), BOXES, "25,1,2,0.9,3,9,2,2", "26,1,2,0.9,13,9,2,2", "27,1,2,0.9,23,9,2,2", "29,1,2,0.9,33,9,2,2");
		// Centres 20,4, 20,14 and 20,24 lie on the south line x=20.
		write(video.resolve("t2.csv"), BOXES, "50,2,2,0.8,19,3,2,2", "51,2,2,0.8,19,13,2,2", "52,2,2,0.8,19,23,2,2");
		write(video.resolve("t3.csv"), BOXES, "70,3,0,0.5,5,5,2,2");
		// Collects every message the script reports; List.add returns true, so the run is never
		// stopped.
		List<String> said = new ArrayList<>();

		trackmatching.execute(in, m -> said.add(m.toString()), null, null);

		Map<String, JSONObject> byFile = new HashMap<>();
		// index.json holds one object per track file; keying by trackfile makes the checks
		// independent of their order.
		for (Object o : (JSONArray) new JSONParser().parse(Files.readString(dir.resolve("index.json"))))
			byFile.put((String) ((JSONObject) o).get("trackfile"), (JSONObject) o);
		assertEquals(3, byFile.size());
		JSONObject t1 = byFile.get("t1.csv");
		assertEquals("east", t1.get("curve_label"));
		assertEquals("CAM1--240305-080000.mp4", t1.get("video"));
		// frame 25 at 10 fps: two whole seconds after the start in the video name
		assertEquals(LocalDateTime.of(2024, 3, 5, 8, 0, 2).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), t1.get("datetime"));
		// t1's frames 25, 26, 27, 29 give gaps of 1, 1 and 2, so the largest is 2.
		assertEquals(2L, t1.get("largest_framejump"));
		assertEquals("south", byFile.get("t2.csv").get("curve_label"));
		// too few boxes to match: written with no time and no curve
		JSONObject t3 = byFile.get("t3.csv");
		assertNull(t3.get("curve_label"));
		assertEquals(0L, t3.get("datetime"));
		assertEquals(-1L, t3.get("largest_framejump"));
		assertTrue(said.contains("Adding movement east"));
		// One SVG per movement and per matched track, plus the reference drawings and per-movement
		// CSVs.
		for (String f : new String[] { "svg/east.svg", "svg/south.svg", "svg/t1.svg", "reference_tracks/ALL.svg", "reference_tracks/east.csv", "reference_tracks/screens/south.csv" })
			assertTrue(Files.exists(dir.resolve(f)), f);
		// A tab-separated header followed by two more lines for t1.
		List<String> card = Files.readAllLines(dir.resolve("scores/t1.csv"));
		assertEquals(3, card.size());
		assertTrue(card.get(0).startsWith("ID\tcount\tscoreL"));
	}

	@Test
	void trackMatchingStopsOnMissingReferencesOrWhenTheUserStops(@TempDir Path dir) throws Exception {
		TrackMatchingInputs in = new TrackMatchingInputs();
		in.paths.input = dir.resolve("tracks").toString();
		in.setScreenDimensions(40, 30);
		// No reference_tracks.json exists in dir yet, so the run fails before reading any tracks.
		Exception none = assertThrows(Exception.class, () -> trackmatching.execute(in, m -> true, null, null));
		assertTrue(none.getMessage().startsWith("No reference tracks found in"), none.getMessage());

		// inputs(dir) writes the references, and the callback returning false ends the run.
		assertThrows(UserTerminatedException.class, () -> trackmatching.execute(inputs(dir), m -> false, null, null));
		// the cached screen mapping of a movement is reused on the next run
		write(dir.resolve("tracks/v/t1.csv"), BOXES, "1,1,2,0.9,3,9,2,2", "2,1,2,0.9,33,9,2,2");
		trackmatching.execute(inputs(dir), m -> true, null, null);
		// Blanking the index means the assertion below passes only if the second run writes it
		// again.
		Files.writeString(dir.resolve("index.json"), "");
		trackmatching.execute(inputs(dir), m -> true, null, null);
		assertTrue(Files.readString(dir.resolve("index.json")).contains("\"curve_label\":\"east\""));
	}

	@Test
	void trackBoxFileNamesPickTheirDecoder() {
		assertEquals(TrackBoxFileDecoderEnum.detectedObjectDecoder, pick("obj_12.txt"));
		assertEquals(TrackBoxFileDecoderEnum.trackBoxFileDecoder, pick("t1.csv"));
		assertEquals(TrackBoxFileDecoderEnum.trackBoxFileDecoder, pick("_12.txt"));
	}

	/**
	 * Returns the first constant, in declaration order, whose match accepts the name, or null if
	 * none does; "_12.txt" lacks the obj prefix, so it falls to the track box decoder.
	 */
	static TrackBoxFileDecoderEnum pick(String name) {
		for (TrackBoxFileDecoderEnum e : TrackBoxFileDecoderEnum.values())
			if (e.match(name))
				return e;
		return null;
	}
}
