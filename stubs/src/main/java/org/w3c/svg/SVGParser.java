// Stand-in for the outside org.w3c.svg object model (not Batik): reads SVG XML text into SVG objects.
package org.w3c.svg;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SVGParser {

	public static SVG parseSVG(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// SVG files often name the W3C DTD; it is not needed to read them.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Element root = db.parse(f).getDocumentElement();
		if (!"svg".equals(name(root))) throw new Exception("Not an SVG file: " + f);
		SVG result = new SVG();
		result.width = (int) num(root, "width");
		result.height = (int) num(root, "height");
		result.viewBox.read(attr(root, "viewBox"));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "metadata".equals(name(n))) {
				for (Node i = n.getFirstChild(); i != null; i = i.getNextSibling()) {
					if (!(i instanceof Element)) continue;
					SVGMetadata.SVGMetadataItem item = new SVGMetadata.SVGMetadataItem(name(i));
					NamedNodeMap atts = i.getAttributes();
					for (int a = 0; a < atts.getLength(); a++) item.attributes.put(atts.item(a).getNodeName(), atts.item(a).getNodeValue());
					result.metadata.items.add(item);
				}
			}
		}
		readItems(root, result.body);
		return result;
	}

	/** Reads the shape children of an element; elements of other kinds are passed over. */
	static void readItems(Element parent, List<SVGObject> items) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element) n;
			SVGObject o = create(name(e));
			if (o == null) continue;
			o.ID = attr(e, "id");
			o.className = attr(e, "class");
			o.style = attr(e, "style");
			o.transform = attr(e, "transform");
			o.stroke = attr(e, "stroke");
			o.fill = attr(e, "fill");
			o.marker_end = attr(e, "marker-end");
			o.onclick = attr(e, "onclick");
			if (e.hasAttribute("stroke-width")) o.stroke_width = num(e, "stroke-width");
			if (e.hasAttribute("fill-opacity")) o.fill_opacity = num(e, "fill-opacity");
			for (Node t = e.getFirstChild(); t != null; t = t.getNextSibling())
				if (t instanceof Element && "title".equals(name(t))) o.title = t.getTextContent();
			o.read(e);
			items.add(o);
		}
	}

	private static SVGObject create(String tag) {
		switch (tag) {
		case "g": return new SVGGroup();
		case "defs": return new SVGDefs();
		case "marker": return new SVGMarker();
		case "circle": return new SVGCircle();
		case "line": return new SVGLine();
		case "rect": return new SVGRectangle();
		case "polyline": return new SVGPolyline();
		case "polygon": return new SVGPolygon();
		case "text": return new SVGText();
		case "path": return new SVGPath();
		default: return null;
		}
	}

	static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The leading number of an attribute, so "12px" gives 12; 0 when missing. */
	static double num(Element e, String name) {
		String s = attr(e, name);
		if (s == null) return 0;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?").matcher(s);
		return m.find() ? Double.parseDouble(m.group().trim()) : 0;
	}
}
