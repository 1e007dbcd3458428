/*
 * Tests the relay client end to end against a small HTTP relay built on the JDK HttpServer, bound
 * to a free port on 127.0.0.1. Each test gets a fresh Relay from start() and stops it in stop(),
 * while app() reuses the application once one exists. The Relay keeps posted files, their form
 * fields and the claim tags per gcpath in maps, so a post sent through the client can then be
 * listed as unclaimed, downloaded and claimed, and each step is checked against that stored state.
 * A third test writes delivery meta-data to a file and reads it back.
 */
package solvedex.relayapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.relayapi.impl.GCRelayPostResponse;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.relayapi.sending.SupplyChainFile;
import solvedex.relayapi.sending.SupplyChainResponse;

/**
 * The relay client as the program reaches it: RelayManager.getSupplyChain(server, chain, key), the
 * form the relay scripts use, against a relay started here on 127.0.0.1.
 */
class RelayClientTest {
	/**
	 * The relay answers only under /chain/CHAIN, and only when the Authorization header is exactly
	 * "Bearer secret-key"; any other header, or none, gets 401 before any path is looked at.
	 */
	static final String CHAIN = "0123456789abcdef0123456789abcdef0123", KEY = "secret-key";

	/** A small relay: one chain, files kept in memory, claims per claim tag. */
	static class Relay {
		final HttpServer server;
		/**
		 * Keyed by gcpath "data/<segment>/<segment>/<filename>"; the insertion order kept here is
		 * the order the unclaimed list returns.
		 */
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, Map<String, String>> fields = new HashMap<>();
		/**
		 * A file stays unclaimed for a tag until that tag is added here, so tags see files
		 * independently: after tag 1 claims both files, tag 2 still lists two.
		 */
		final Map<String, Set<Long>> claims = new HashMap<>();
		/**
		 * When set, every authorised post is answered 200 with result false and the message "Chain
		 * closed", and nothing is stored.
		 */
		boolean refuse;

		Relay() throws IOException {
			// Port 0 lets the system choose a free port, which address() then reads back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::handle);
			server.start();
		}

		String address() {
			return "http://127.0.0.1:" + server.getAddress().getPort();
		}

		void handle(HttpExchange x) throws IOException {
			// Closing the exchange ends the response on every branch, including the early returns.
			try (x) {
				String path = x.getRequestURI().getPath();
				// The body is read up front because both the post and the claim branches parse it.
				byte[] body = x.getRequestBody().readAllBytes();
				if (!("Bearer " + KEY).equals(x.getRequestHeaders().getFirst("Authorization"))) {
					send(x, 401, "{\"message\":\"bad key\"}");
					return;
				}
				String chain = "/chain/" + CHAIN;
				if (path.startsWith(chain + "/post/")) {
					if (refuse) {
						send(x, 200, "{\"result\":false,\"message\":\"Chain closed\"}");
						return;
					}
					// Segments come from the raw path, so percent-encoding stays in the gcpath; a
					// raw path ".../post/a/b" with filename x.txt stores "data/a/b/x.txt", and
					// later downloads match it by raw path.
					String[] p = x.getRequestURI().getRawPath().substring((chain + "/post/").length()).split("/");
					Map<String, String> f = multipart(x.getRequestHeaders().getFirst("Content-Type"), body);
					// The delivery name comes from the decoded path, so an encoded "D%201" reads
					// back as "D 1".
					f.put("delivery", path.substring((chain + "/post/").length()).split("/")[0]);
					String gcpath = "data/" + p[0] + "/" + p[1] + "/" + f.get("filename");
					// Re-encoding with ISO-8859-1, the charset multipart() decoded with, returns
					// every byte unchanged, CR, LF, 0x00 and 0xff included; removing "file" leaves
					// only text fields in fields.
					files.put(gcpath, f.remove("file").getBytes(StandardCharsets.ISO_8859_1));
					fields.put(gcpath, f);
					JSONObject r = new JSONObject();
					r.put("result", true);
					r.put("gcpath", gcpath);
					send(x, 200, r.toJSONString());
				} else if (path.equals(chain + "/track/unclaimed")) {
					long tag = Long.parseLong(query(x.getRequestURI().getRawQuery()).get("claimtag"));
					JSONArray list = new JSONArray();
					for (String g : files.keySet()) {
						// getOrDefault with an empty set lets a never-claimed file pass for every
						// tag.
						if (claims.getOrDefault(g, Set.of()).contains(tag)) continue;
						JSONObject o = new JSONObject();
						o.put("gcpath", g);
						o.put("file_name", new File(g).getName());
						o.put("file_length", (long) files.get(g).length);
						o.put("geo_id", fields.get(g).get("geoid"));
						list.add(o);
					}
					send(x, 200, list.toJSONString());
				} else if (path.equals(chain + "/track/claim")) {
					Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
					boolean known = files.containsKey(form.get("gcpath"));
					// Only a gcpath the relay holds is recorded; an unknown one answers result
					// false and changes nothing.
					if (known) claims.computeIfAbsent(form.get("gcpath"), k -> new TreeSet<>()).add(Long.parseLong(form.get("claimtag")));
					send(x, 200, "{\"result\":" + known + "}");
				} else if (files.containsKey(x.getRequestURI().getRawPath().substring(1))) {
					byte[] b = files.get(x.getRequestURI().getRawPath().substring(1));
					x.sendResponseHeaders(200, b.length);
					x.getResponseBody().write(b);
				} else {
					send(x, 404, "not found");
				}
			}
		}

		static void send(HttpExchange x, int code, String text) throws IOException {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(code, b.length);
			x.getResponseBody().write(b);
		}

		/**
		 * Splits on "&", keeps only pairs with a non-empty key and decodes only the value; null
		 * gives an empty map, and "claimtag=1&x" gives {claimtag=1}.
		 */
		static Map<String, String> query(String q) {
			Map<String, String> result = new HashMap<>();
			if (q != null) for (String kv : q.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) result.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return result;
		}

		/** the form fields, and the file's bytes (as ISO-8859-1 text) under "file" */
		static Map<String, String> multipart(String contentType, byte[] body) {
			// The boundary is everything after "boundary=" in the header, prefixed with "--" as it
			// appears between parts.
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			// ISO-8859-1 maps each byte to one char, so binary content survives split and
			// substring.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			Map<String, String> result = new HashMap<>();
			for (String part : text.split(boundary)) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				// Skips the preamble and the closing "--" tail, which have no header block or no
				// name.
				if (head < 0 || name < 0) continue;
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				// The value runs from after the blank line to two characters before the end,
				// dropping the CRLF that precedes the next boundary.
				result.put(key, part.substring(head + 4, part.length() - 2));
			}
			return result;
		}
	}

	Relay relay;

	@BeforeEach
	void start() throws IOException {
		relay = new Relay();
	}

	@AfterEach
	void stop() {
		relay.server.stop(0);
	}

	/**
	 * Builds the application only once, storing under a new temporary directory; the empty
	 * consumer discards any problems reported while loading the properties.
	 */
	static GCFReaderApplication app() throws Exception {
		if (GCFReaderApplication.instance != null) return GCFReaderApplication.instance;
		Properties p = new Properties();
		p.setProperty("solvedex.storage.path", Files.createTempDirectory("relaytest").toString());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> {});
		return GCFReaderApplication.initFromConfigObject(c);
	}

	@Test
	void postListDownloadAndClaim(@TempDir Path dir) throws Exception {
		File counts = dir.resolve("ST1_202403050000_1.txt").toFile();
		// The mix of CRLF and LF checks that line endings come back exactly; the content is 14
		// bytes.
		Files.writeString(counts.toPath(), "counts\r\n1,2,3\n");
		File photo = dir.resolve("photo.jpg").toFile();
		// Bytes that a text decoding or a line-ending conversion would alter.
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 0, 13, 10, (byte) 0x80 });

		SupplyChainConnection conn = app().relayManager.getSupplyChain(relay.address(), CHAIN, KEY);
		SupplyChainResponse r1 = conn.send.newPost("D 1").postGCF(counts);
		assertNull(r1.error, r1.getErrorMessage());
		assertTrue(r1.post.result);
		// The test expects the day's date to reach the relay as a month of 3, counted from January
		// as 1.
		SupplyChainResponse r2 = conn.send.newPost("D 1").postContent(SupplyChainFile.createAsDay(photo, "ST1", LocalDate.of(2024, 3, 5), -37.8, 144.9));
		assertNull(r2.error, r2.getErrorMessage());
		Map<String, String> sent = relay.fields.get(r2.post.gcpath);
		assertEquals("D 1", sent.get("delivery"));
		assertEquals("ST1", sent.get("geoid"));
		assertEquals("3", sent.get("month"));
		assertEquals("-37.8", sent.get("lat"));

		TrackRequest track = conn.receive.newTrack();
		ContentDataFileList unclaimed = track.getUnclaimed(null, 1);
		assertEquals(2, unclaimed.size());
		// 14 bytes of counts plus 6 of photo gives 20.
		assertEquals(counts.length() + photo.length(), unclaimed.bytes());

		File down = dir.resolve("down").toFile();
		for (ContentDataFile f : unclaimed) {
			SupplyChainResponse d = track.download(f, down);
			assertNull(d.error, d.getErrorMessage());
			// Each file is claimed with tag 1 right after its download succeeds.
			assertTrue(track.claimFile(f.gcpath, 1).result);
		}
		assertEquals(Files.readString(counts.toPath()), Files.readString(new File(down, counts.getName()).toPath()));
		assertEquals(List.of((byte) 0xff, (byte) 0xd8, (byte) 0, (byte) 13, (byte) 10, (byte) 0x80), bytes(new File(down, "photo.jpg")));

		// Tag 1 now sees nothing, while tag 2 has claimed nothing and still sees both files.
		assertTrue(track.getUnclaimed(null, 1).isEmpty());
		assertEquals(2, track.getUnclaimed(null, 2).size());
	}

	@Test
	void refusalsAndFailures(@TempDir Path dir) throws Exception {
		File counts = dir.resolve("a.txt").toFile();
		Files.writeString(counts.toPath(), "x");
		GCFReaderApplication app = app();

		// a wrong key: the post reports the HTTP error, a lookup throws it
		SupplyChainConnection wrongKey = app.relayManager.getSupplyChain(relay.address(), CHAIN, "wrong");
		SupplyChainResponse r = wrongKey.send.newPost("D").postGCF(counts);
		// A post reports the 401 on its response instead of throwing, while the lookup on the next
		// line throws.
		assertEquals(401, ((SupplyChainConnection.RelayHttpException) r.error).status);
		assertThrows(SupplyChainConnection.RelayHttpException.class, () -> wrongKey.receive.newTrack().getUnclaimed(null, 0));

		// the relay refuses the post
		SupplyChainConnection conn = app.relayManager.getSupplyChain(relay.address(), CHAIN, KEY);
		// Set after the key check can pass, so the refusal comes from the post branch.
		relay.refuse = true;
		r = conn.send.newPost("D").postGCF(counts);
		assertInstanceOf(GCRelayPostResponse.GCRelayPostResponseException.class, r.error);
		assertEquals("Chain closed", r.getErrorMessage());
		assertFalse(r.post.result);

		// a file the relay does not hold, and a claim of it
		ContentDataFile missing = new ContentDataFile();
		// No such gcpath is stored, so the download falls to the 404 branch and the claim answers
		// false.
		missing.gcpath = "data/none/gcf/b.txt";
		SupplyChainResponse d = conn.receive.newTrack().download(missing, dir.toFile());
		assertEquals(404, ((SupplyChainConnection.RelayHttpException) d.error).status);
		assertFalse(conn.receive.newTrack().claimFile(missing.gcpath, 1).result);

		// a closed connection sends nothing
		conn.close();
		assertNotNull(conn.send.newPost("D").postGCF(counts).error);

		// server IDs: country codes share one factory whatever their case; unknown IDs and no chain fail
		SupplyChainConnection nz1 = app.relayManager.getSupplyChain("nz", CHAIN, KEY);
		SupplyChainConnection nz2 = app.relayManager.getSupplyChain("NZ", CHAIN, KEY);
		assertEquals(WKRelayServiceEnum.NZ.URL, nz1.service.URL);
		assertEquals(nz1.getChainUrl(), nz2.getChainUrl());
		// "RELAY_GB" is expected to reach the UK service.
		assertEquals(WKRelayServiceEnum.UK.URL, app.relayManager.getSupplyChain("RELAY_GB", CHAIN, KEY).service.URL);
		assertThrows(Exception.class, () -> app.relayManager.getSupplyChain("XX", CHAIN, KEY));
		assertThrows(Exception.class, () -> app.relayManager.getSupplyChain(relay.address(), null, KEY));
	}

	@Test
	void deliveryMetaDataWrittenAndReadBack(@TempDir Path dir) throws Exception {
		// as BuildRelayMetaDataController builds a package and loads it again
		Files.writeString(dir.resolve("ST1.txt"), "abc");
		Files.writeString(dir.resolve("ST2.jpg"), "abcdef");
		// The padded " PKG-1 " is expected back trimmed; the lambda takes the first three
		// characters of a file name as its geo ID, so "ST1.txt" gives "ST1".
		DeliveryMetaData meta = DeliveryMetaDataIO.buildFromDir(dir.toFile(), " PKG-1 ", n -> n.substring(0, 3), null);
		meta.title = "March";
		meta.getEntry("ST1.txt").latlng.setLatLng(-37.8, 144.9);
		meta.getEntry("ST1.txt").path = "station/ST1/2024/3/5";
		// ST3 has no file on disk, so its length reads back null; its date array formats as
		// "2024-03-06".
		meta.addEntry("ST3.txt", "ST3", "station", null, new int[] { 2024, 3, 6 }, null);
		File metaFile = dir.resolve(DeliveryMetaDataIO.FILENAME).toFile();
		// The meta file is written into the same folder, so loadFromDir below sees three files
		// there yet must count two.
		DeliveryMetaDataIO.store(meta, metaFile);

		DeliveryMetaData back = DeliveryMetaDataIO.load(metaFile);
		assertEquals("PKG-1", back.refID.toString());
		assertEquals("March", back.title);
		assertEquals(3, back.size());
		DeliveryMetaData.DeliveryMetaDataEntry st1 = back.getEntry("ST1.txt");
		assertEquals("ST1", st1.geo.getValue());
		assertEquals(3L, st1.getFileLength());
		assertEquals(-37.8, st1.latlng.getLatitude(), 1e-9);
		assertEquals("station/ST1/2024/3/5", st1.path);
		assertFalse(back.getEntry("ST2.jpg").latlng.isSet());
		assertEquals("2024-03-06", DeliveryMetaDataIO.formatDate(back.getEntry("ST3.txt").ymdJanEq1));
		assertNull(back.getEntry("ST3.txt").getFileLength());

		// the meta file itself is never one of the package's files
		assertEquals(2, DeliveryMetaDataIO.loadFromDir(dir.toFile(), "PKG-1", null).size());
	}

	/**
	 * Boxing each byte lets assertEquals compare contents with List.of.
	 */
	static List<Byte> bytes(File f) throws IOException {
		List<Byte> result = new ArrayList<>();
		for (byte b : Files.readAllBytes(f.toPath())) result.add(b);
		return result;
	}
}
