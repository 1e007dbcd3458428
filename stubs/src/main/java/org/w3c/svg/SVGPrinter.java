// Stand-in for the outside org.w3c.svg object model (not Batik): writes an SVG object tree as SVG XML text.
package org.w3c.svg;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGPrinter {

	public static void print(SVG svg, File toFile) throws IOException {
		try (PrintWriter out = new PrintWriter(toFile, StandardCharsets.UTF_8)) {
			print(svg, out);
		}
	}

	/** Writes the svg element alone, without an XML declaration, so it also fits inside an HTML page. */
	public static void print(SVG svg, PrintWriter out) {
		write(svg, out);
		out.println();
		out.flush();
	}

	public static String toString(SVG svg) {
		StringWriter sw = new StringWriter();
		write(svg, sw);
		return sw.toString();
	}

	private static void write(SVG svg, Writer out) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("svg");
			doc.appendChild(root);
			root.setAttribute("xmlns", "http://www.w3.org/2000/svg");
			if (svg.width > 0) root.setAttribute("width", Integer.toString(svg.width));
			if (svg.height > 0) root.setAttribute("height", Integer.toString(svg.height));
			if (svg.viewBox.isSet()) root.setAttribute("viewBox", svg.viewBox.toString());
			if (!svg.metadata.items.isEmpty()) {
				Element md = doc.createElement("metadata");
				root.appendChild(md);
				for (SVGMetadata.SVGMetadataItem item : svg.metadata.items) {
					Element ie = doc.createElement(item.name);
					for (Map.Entry<String, String> a : item.attributes.entrySet()) ie.setAttribute(a.getKey(), a.getValue());
					md.appendChild(ie);
				}
			}
			writeItems(root, svg.body);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void writeItems(Element parent, List<SVGObject> items) {
		Document doc = parent.getOwnerDocument();
		for (SVGObject o : items) {
			if (o == null) continue;
			Element e = doc.createElement(o.tag());
			set(e, "id", o.ID);
			set(e, "class", o.className);
			set(e, "style", o.style);
			set(e, "transform", o.transform);
			set(e, "stroke", o.stroke);
			if (o.stroke_width != null) set(e, "stroke-width", o.stroke_width);
			set(e, "fill", o.fill);
			if (o.fill_opacity != null) set(e, "fill-opacity", o.fill_opacity);
			set(e, "marker-end", o.marker_end);
			set(e, "onclick", o.onclick);
			if (o.title != null) {
				Element t = doc.createElement("title");
				t.setTextContent(o.title);
				e.appendChild(t);
			}
			o.write(e);
			parent.appendChild(e);
		}
	}

	static void set(Element e, String name, String value) {
		if (value != null) e.setAttribute(name, value);
	}

	static void set(Element e, String name, double value) {
		e.setAttribute(name, num(value));
	}

	/** A number as SVG text: whole numbers without a decimal point. */
	static String num(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
		return Double.toString(v);
	}
}
