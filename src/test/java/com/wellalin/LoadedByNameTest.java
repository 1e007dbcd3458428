/*
 * Three jobs that the program looks up by name are run end to end: registering a converted EC0
 * file, registering photos through the command-line script runner, and the site XML export chosen
 * by its key. trafficFile writes traffic data with the program's text encoder and decodes it
 * again, so each test sees what a real file yields; jpegWithGps builds a photo with position and
 * time in its EXIF block. The photo test starts a second JVM with the same class path and checks
 * its log and the properties files it writes. The export test reuses a running application
 * instance, or starts one from a config file in the temp folder.
 */
package com.wellalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import solvedex.filemanager.scripts.registerec0.RegisteredFileInfo;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExport.MultiFileExportData;
import solvedex.traffic.formats.EquipmentChannelElementField;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

/** Jobs whose worker class the first commit loads by its name. */
public class LoadedByNameTest {

	/** A traffic file of station id with one channel per to-direction code, written and read back with the program's own coder. */
	static RawTrafficDataPlusFilename trafficFile(Path dir, String id, int seq, RawTrafficData rtd, int... dirs) throws Exception {
		// The station id is set before the file name is built, so the name and the header agree.
		rtd.header.S.SI.set(id);
		for (int d : dirs)
			rtd.header.S.addChannel(rtd.header.S.getNumberOfChannels() + 1, d, 1);
		// The month index starts at zero, as in Calendar, so (2024, 2, 5, 8) is 5 March 2024
		// 08:00; seq tells apart files of the same station and time.
		RawTrafficDataFilename name = RawTrafficDataFilename.create(id, RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8), seq);
		File f = dir.resolve(name.toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		// The decoded copy, not rtd, is returned, so the test works on what the file really holds.
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, false), f);
	}

	/** registerec0: the counter's details read from the converted EC0 file's header by ECFieldReader. */
	@Test
	void registerEC0ReadsTheCounterDetailsFromTheConvertedFile(@TempDir Path dir) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.ST = "JB";
		rtd.header.S.SL.addStationLabel(StationLabelElementField.description, "Main St factory setup");
		rtd.header.S.SE.addStationRec(EquipmentStationElementField.counterid, "MC5900-123");
		rtd.header.S.SE.addStationRecXX("batterym", "6.1");
		rtd.header.S.SE.addStationRecXX("batteryr", "4.2");
		rtd.header.S.SE.addStationRecXX("memoryu", "1200");
		rtd.header.S.SE.addStationRecXX("memoryt", "4096");
		rtd.header.S.SE.addChannelRec(EquipmentChannelElementField.sensorspacing, 1, 1.5);
		// Holds the EC0 path, while the details come from the decoded text file passed below.
		RegisteredFileInfo info = new RegisteredFileInfo(dir.resolve("MC.EC0").toFile());

		// Sets the station id to S1, which stationID must then report.
		info.setFromEC0Data(trafficFile(dir, "S1", 1, rtd, 1));

		assertEquals("S1", info.stationID);
		assertEquals("MC5900-123", info.counterSerial);
		assertEquals("JB", info.fieldTech);
		assertEquals("Main St factory setup", info.stationInfo);
		// Exact equality holds because the value is parsed from the same text, "6.1", that was
		// written.
		assertEquals(6.1, info.batteryMain.doubleValue());
		assertEquals(1200, info.memoryUsed.intValue());
		assertEquals(4096, info.memoryTotal.intValue());
		assertEquals(1.5, info.sensorSpacing.doubleValue());
		// a RAM battery above 4.14 V and a reset counter are both logged
		assertEquals("short circuitCOUNTER WAS RESET", info.errorInfo.toString());
	}

	/** A JPEG holding an EXIF block with DateTime 2024:03:05 08:00:00 and GPS 37 48 36 S, 144 57 36 E. */
	public static byte[] jpegWithGps() throws Exception {
		// The block is exactly 160 bytes, and the segment length written below is computed from
		// that size.
		ByteBuffer t = ByteBuffer.allocate(160);
		t.put("MM".getBytes()).putShort((short) 42).putInt(8);
		t.putShort((short) 2).putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(58);
		t.putShort((short) 0x0132).putShort((short) 2).putInt(20).putInt(38).putInt(0);
		t.put("2024:03:05 08:00:00\0".getBytes());
		t.putShort((short) 4).putShort((short) 1).putShort((short) 2).putInt(2).put("S\0\0\0".getBytes());
		t.putShort((short) 2).putShort((short) 5).putInt(3).putInt(112);
		t.putShort((short) 3).putShort((short) 2).putInt(2).put("E\0\0\0".getBytes());
		t.putShort((short) 4).putShort((short) 5).putInt(3).putInt(136).putInt(0);
		for (int v : new int[] { 37, 48, 36, 144, 57, 36 })
			t.putInt(v).putInt(1);
		ByteArrayOutputStream img = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", img);
		byte[] plain = img.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Keeps the JPEG's two start bytes, puts the EXIF segment right after them, then appends
		// the rest of the image.
		out.write(plain, 0, 2);
		// The segment length counts its own two length bytes, the six-byte header and the block: 2
		// + 6 + 160 = 168, which fits the low byte, so the high byte is 0.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, 0, (byte) (2 + 6 + 160) });
		out.write("Exif\0\0".getBytes());
		out.write(t.array());
		out.write(plain, 2, plain.length - 2);
		return out.toByteArray();
	}

	/** registerjpeg, run as a file manager script: the position and time of each photo go to its registry file. */
	@Test
	void registerJpegScriptRecordsThePhotoPositions(@TempDir Path dir) throws Exception {
		// in holds the photos, reg is where the script is told to write, and home serves as the
		// command-line program's home folder.
		Path in = Files.createDirectories(dir.resolve("in")), reg = dir.resolve("reg"), home = Files.createDirectories(dir.resolve("home"));
		Files.write(in.resolve("gps.jpg"), jpegWithGps());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		// A second photo with no EXIF block, to check the unset position.
		Files.write(in.resolve("plain.jpg"), plain.toByteArray());
		Path script = dir.resolve("reg.json");
		// Backslashes become slashes so that Windows paths are not read as JSON escapes.
		Files.writeString(script, "{\"TITLE\":\"Photos\",\"USEPROJECT\":\"NEW\",\"COMMANDS\":[{\"NAME\":\"registerjpeg\",\"input\":\""
				+ in.toString().replace('\\', '/') + "\",\"registrydir\":\"" + reg.toString().replace('\\', '/') + "\"}]}");
		Path packages = dir.resolve("PACKAGES.TXT");
		// The package list holds the script's path on one line.
		Files.writeString(packages, script + "\n");

		// The java binary and class path of the running JVM, so the child sees the same classes.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "solvedex.filemanager.GCFM_CLI", home.toString(), packages.toString()));
		// Standard output and errors go together into cli.log, which is read only after the
		// process ends.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("cli.log").toFile()).start();
		// waitFor returns false if the process has not ended within 120 s, which fails the test.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String log = Files.readString(dir.resolve("cli.log"), StandardCharsets.UTF_8);
		assertTrue(log.contains("Completed: normal"), log);

		Properties gps = new Properties(), none = new Properties();
		// Each photo's registry file is its file name followed by ".properties".
		gps.load(Files.newBufferedReader(reg.resolve("gps.jpg.properties")));
		none.load(Files.newBufferedReader(reg.resolve("plain.jpg.properties")));
		// 37° 48' 36" is 37 + 48/60 + 36/3600 = 37.81, negative because it is south; likewise 144
		// + 57/60 + 36/3600 = 144.96 east.
		assertEquals(-37.81, Double.parseDouble(gps.getProperty("latitude")), 1e-9);
		assertEquals(144.96, Double.parseDouble(gps.getProperty("longitude")), 1e-9);
		assertEquals("2024-03-05T08:00:00.000", gps.getProperty("time"));
		// a photo without EXIF gets an unset position
		assertEquals("0.0", none.getProperty("latitude"));
		assertEquals("0.0", none.getProperty("longitude"));
	}

	/** The Traffic Server site XML export, looked up by its key: one site per station, its files' channels merged. */
	@Test
	void siteXmlExportWritesOneSitePerStation(@TempDir Path dir) throws Exception {
		// Reuses an engine another test already started instead of starting a second one.
		GCFReaderApplication engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(dir.resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		RawTrafficData s1 = new RawTrafficData();
		s1.header.S.SG.setLatLng(new double[] { -37.81, 144.96 });
		s1.header.S.SL.addStationLabel(StationLabelElementField.description, "Main St & 2nd");
		List<MultiFileExportData> data = new ArrayList<>();
		// S1 comes from two files with one channel each, and S2 from one file with two channels;
		// the export renumbers S1's second file's channel as 2.
		for (RawTrafficDataPlusFilename f : List.of(trafficFile(dir, "S1", 1, s1, 1), trafficFile(dir, "S1", 2, new RawTrafficData(), 5),
				trafficFile(dir, "S2", 1, new RawTrafficData(), 3, 7)))
			data.add(new MultiFileExportData(f, null));
		// The cast needs the exporter for this key to be a MultiFileExport, or it throws
		// ClassCastException.
		MultiFileExport export = (MultiFileExport) engine.getExportTypes().newExporter("xml_trafficserversite");

		File xml = export.export(null, true, data, Files.createDirectories(dir.resolve("out")).toFile(), null);

		// getElementsByTagName finds site elements at any depth below the root.
		NodeList sites = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement().getElementsByTagName("site");
		Map<String, String> found = new HashMap<>();
		for (int i = 0; i < sites.getLength(); i++) {
			Element site = (Element) sites.item(i);
			// DOM returns "" for an absent attribute, so S2, with no description or position,
			// gives "||" followed by its channels.
			StringBuilder sb = new StringBuilder(site.getAttribute("description") + "|" + site.getAttribute("latitude") + "|" + site.getAttribute("longitude"));
			NodeList channels = site.getElementsByTagName("channel");
			for (int c = 0; c < channels.getLength(); c++) {
				Element ch = (Element) channels.item(c);
				sb.append('|').append(ch.getAttribute("id")).append(':').append(ch.getAttribute("dir")).append(':').append(ch.getAttribute("lane"));
			}
			found.put(site.getAttribute("id"), sb.toString());
		}
		// The ampersand in "Main St & 2nd" shows the description survives XML escaping.
		assertEquals(Map.of("S1", "Main St & 2nd|-37.81|144.96|1:1:1|2:5:1", "S2", "||" + "|1:3:1|2:7:1"), found);
	}
}
