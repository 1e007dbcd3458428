package solvedex.filemanager.htmltemplates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

/** Count book templates: the listing template file the editor saves and reopens, and the page titles filled from a file's header. */
class HTMLTemplatesTest {

	static RawTrafficDataPlusFilename file(String headerSI) {
		RawTrafficData d = new RawTrafficData();
		if (headerSI != null) d.header.S.SI.set(headerSI);
		RawTrafficDataFilename name = RawTrafficDataFilename.create("ST9", RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8), 1);
		return new RawTrafficDataPlusFilename(d, new File(name.toString()));
	}

	@Test
	void listingTemplateSavedAndReopened(@TempDir Path dir) throws Exception {
		File f = dir.resolve("listing.html").toFile();
		HTMLTemplateFileCodec codec = new HTMLTemplateFileCodec(f);
		codec.encode("<html><body>", "<p><gcfhead:SI /></p>\n<p>x</p>", "</body></html>");
		assertArrayEquals(new String[] { "<html><body>\r\n", "<p><gcfhead:SI /></p>\r\n<p>x</p>\r\n", "</body></html>\r\n" }, codec.decode());

		// null parts are left out but the markers stay; an indented marker is ordinary content
		codec.encode(null, null, "end");
		assertArrayEquals(new String[] { "", "", "end\r\n" }, codec.decode());
		Files.writeString(f.toPath(), "a\n  <!-- COUNTBOOKS TEMPLATE START : DO NOT REMOVE -->\nb\n");
		assertArrayEquals(new String[] { "a\r\n  <!-- COUNTBOOKS TEMPLATE START : DO NOT REMOVE -->\r\nb\r\n", "", "" }, codec.decode());
	}

	@Test
	void pageTitleFilledFromTheFileHeader() {
		// as the count book plugin builds a page title: no options, so the value is wrapped in a span
		assertEquals("Station <span class=\"gcfhead_SI\">S1</span>",
				HTMLTagLibraryDecoder.parseHeaderLine(null, file("S1"), null, "Station " + HeaderTagDecoder.MAKE_TAG("SI"), null));
	}

	@Test
	void headerTagRules() {
		HTMLTagLibraryDecoder.HTMLTagLibraryDecoderOptions plain = new HTMLTagLibraryDecoder.HTMLTagLibraryDecoderOptions();
		plain.addHTMLSpanToResult = false;
		assertEquals("Station S1", HTMLTagLibraryDecoder.parseHeaderLine(null, file("S1"), null, "Station <gcfhead:SI />", plain));
		// no station ID in the header: the one in the file name
		assertEquals("Station ST9", HTMLTagLibraryDecoder.parseHeaderLine(null, file(null), null, "Station <gcfhead:SI />", plain));
		// an unknown header field is noted in a comment, not thrown
		assertEquals("Station <!-- null value of NOSUCH:null -->", HTMLTagLibraryDecoder.parseHeaderLine(null, file("S1"), null, "Station <gcfhead:NOSUCH />", plain));
		// no file: tags stay as written; no line: no title
		assertEquals("Station <gcfhead:SI />", HTMLTagLibraryDecoder.parseHeaderLine(null, null, null, "Station <gcfhead:SI />", plain));
		assertNull(HTMLTagLibraryDecoder.parseHeaderLine(null, file("S1"), null, "", plain));
		assertEquals("<gcfhead:SI f=\"x\" />", HeaderTagDecoder.MAKE_TAG("SI", "x"));
	}
}
