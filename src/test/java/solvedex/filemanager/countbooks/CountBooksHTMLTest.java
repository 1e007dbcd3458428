/*
 * Builds a two-section CountBooks document, saves it with TOCRuleJSONIO, reads it back, and
 * compares a flat outline of its sections, pages and elements. It then writes the HTML template
 * for the station page with GCFPageLevelTemplateEncoder. TaggedFile parses that template, and each
 * tag is decoded back into an element of the same page.
 */
package solvedex.filemanager.countbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.countbooks.export.html.GCFPageLevelTemplateDecoder;
import solvedex.filemanager.countbooks.export.html.GCFPageLevelTemplateEncoder;
import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.gcfselectors.OperandTypeID;

/** A CountBooks document: saved as its rules file, opened again, and turned into the page templates the HTML export fills. */
class CountBooksHTMLTest {

	/** A summary section with a text page, a section per station of the "north" selector with a table and a chart. */
	static TOCDocument book() throws Exception {
		TOCDocument doc = new TOCDocument("book");
		doc.setTitle("Counts 2024");
		doc.setCSSText("h1 { color: red; }");
		// The north selector holds one SI operand, N1, and the station section below refers to it
		// by that ID.
		OperandTypeID.SI.add(doc.newANDFileSelector("north"), "N1");
		TOCSummarySection summary = doc.addSummarySection();
		summary.setTitle("Summary");
		TOCElementPage intro = summary.addElementPage();
		intro.setTitle("Introduction");
		intro.addElementText().setTitle("About");
		TOCEachStationSection stations = doc.addEachStationSection("north");
		stations.setTitle("Stations");
		TOCElementPage volumes = stations.addElementPage();
		volumes.setTitle("Volumes");
		// A table fragment is added and then a chart fragment, so they take element indexes 0 and
		// 1.
		volumes.addNumericTableFragment("volumes", true);
		volumes.addNumericChartFragment("speeds", false);
		return doc;
	}

	/**
	 * Each section gives a line type:title:selector, each page its title after one space, and each
	 * element type:title after two spaces; only element pages list elements.
	 */
	static List<String> outline(TOCDocument doc) {
		List<String> r = new ArrayList<>();
		for (TOCSection s : doc) {
			r.add(s.getTypeID() + ":" + s.getTitle() + ":" + s.getSelectorID());
			for (TOCPage p : s) {
				r.add(" " + p.getTitle());
				if (p instanceof TOCElementPage)
					for (TOCElement e : (TOCElementPage) p)
						r.add("  " + e.elementType + ":" + e.getTitle());
			}
		}
		return r;
	}

	@Test
	void savedDocumentOpensAsItWasBuilt(@TempDir Path dir) throws Exception {
		TOCDocument doc = book();
		File json = dir.resolve("book.json").toFile();
		TOCRuleJSONIO.encode(doc, json);
		TOCDocument back = TOCRuleJSONIO.decode(json);

		assertEquals(outline(doc), outline(back));
		// The summary section has no selector, so it shows null, and the fragments have no title.
		assertEquals(List.of("SummarySection:Summary:null", " Introduction", "  textarea:About", "EachStationSection:Stations:north", " Volumes",
				"  fragmenttable:null", "  fragmentchart:null"), outline(back));
		List<String> ops = new ArrayList<>();
		// Operands are cast to SelectorOperand to read their type and value, and the selector read
		// back must hold exactly SI=N1.
		back.getSelector("north").rules.forEach(o -> ops.add(((solvedex.gcfselectors.SelectorOperand) o).getTypeID() + "=" + ((solvedex.gcfselectors.SelectorOperand) o).getValueAsString()));
		assertEquals(List.of("SI=N1"), ops);
		// The decoded document takes its last-modified time from the JSON file.
		assertEquals(json.lastModified(), back.getLastModified());
	}

	/** The template the HTML export writes for each page holds a tag per element that reads back as that element. */
	@Test
	void pageTemplatesTagEachElement(@TempDir Path dir) throws Exception {
		// Section 1 is the each-station section, and page 0 is its Volumes page.
		TOCElementPage volumes = (TOCElementPage) book().getSection(1).getPage(0);
		File template = dir.resolve("1_1.html").toFile();
		new GCFPageLevelTemplateEncoder().encodeDefault(volumes, "pagestyles.css", "light.css", null, template);

		String html = Files.readString(template.toPath());
		assertTrue(html.contains("<title>Volumes</title>"), html);
		assertTrue(html.contains("<!-- HTML_HEAD_INSERTS -->") && html.contains("<!-- HTML_FOOTER_INSERTS -->"), html);
		List<String> found = new ArrayList<>();
		// A tag runs from <section to />; with split char 0 and no null formatter, each tag is
		// passed whole to onTag.
		TaggedFile.parseTemplate(template, new TaggedFile.TagListener() {
			@Override public String getOpenTag() { return "<section"; }
			@Override public String getCloseTag() { return "/>"; }
			@Override public char getSplitChar() { return 0; }
			@Override public java.util.function.Function<TaggedFile.TagData, String> getFormatNull() { return null; }
			@Override public Object onTag(TaggedFile.TagData t) {
				TOCElement e = GCFPageLevelTemplateDecoder.decodeTOCElement(t, volumes);
				found.add(e.elementType + "@" + e.getIndex());
				// The empty string replaces the tag in the output, which the test does not read.
				return "";
			}
		});
		// Tags are met in page order, the table first and then the chart.
		assertEquals(List.of("fragmenttable@0", "fragmentchart@1"), found);
	}
}
