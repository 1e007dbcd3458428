// Stand-in for the outside com.google.kml library: writes a Document as KML 2.2 XML.
package com.google.kml;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class KMLWriter {

	public static void print(Document doc, File kmlFile) throws Exception {
		org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element kml = xml.createElement("kml");
		kml.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
		xml.appendChild(kml);
		Element d = add(kml, "Document");
		leaf(d, "name", doc.name);
		leaf(d, "description", doc.description);
		for (Style s : doc.styles) {
			Element se = add(d, "Style");
			if (s.id != null) se.setAttribute("id", s.id);
			if (s.iconStyle != null) {
				Element ie = add(se, "IconStyle");
				leaf(ie, "color", s.iconStyle.color);
				if (s.iconStyle.href != null) leaf(add(ie, "Icon"), "href", s.iconStyle.href);
			}
		}
		for (Placemark pm : doc.placemarks) {
			Element pe = add(d, "Placemark");
			if (pm.id != null) pe.setAttribute("id", pm.id);
			leaf(pe, "name", pm.name);
			leaf(pe, "description", pm.description);
			if (pm.lookAt != null) leaf(add(pe, "LookAt"), "heading", Double.toString(pm.lookAt.heading));
			// A bare style id is made a reference into this document.
			if (pm.styleUrl != null) leaf(pe, "styleUrl", pm.styleUrl.contains("#") ? pm.styleUrl : "#" + pm.styleUrl);
			if (pm.extendedData != null) {
				Element ed = add(pe, "ExtendedData");
				for (Map.Entry<String, String> e : pm.extendedData.data.entrySet()) {
					Element de = add(ed, "Data");
					de.setAttribute("name", e.getKey());
					leaf(de, "value", e.getValue() == null ? "" : e.getValue());
				}
				if (pm.extendedData.schemaData != null) {
					Element sd = add(ed, "SchemaData");
					for (Map.Entry<String, String> e : pm.extendedData.schemaData.simpleData.entrySet())
						leaf(sd, "SimpleData", e.getValue() == null ? "" : e.getValue()).setAttribute("name", e.getKey());
				}
			}
			if (pm.point() != null) {
				Placemark.Coordinate c = pm.point().coordinate;
				leaf(add(pe, "Point"), "coordinates", c.lng + "," + c.lat + "," + c.height);
			} else if (pm.line() != null) {
				AbstractLine l = pm.line();
				Element le = add(pe, l.tag());
				if (l.id != null) le.setAttribute("id", l.id);
				leaf(le, "coordinates", l.coordinates());
			} else if (pm.polygon() != null) {
				Element ring = add(add(add(pe, "Polygon"), "outerBoundaryIs"), "LinearRing");
				leaf(ring, "coordinates", pm.polygon().outerBoundaryIs.coordinates());
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(xml), new StreamResult(kmlFile));
	}

	private static Element add(Element parent, String tag) {
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/** A text element; none when the text is null. */
	private static Element leaf(Element parent, String tag, String text) {
		if (text == null) return null;
		Element e = add(parent, tag);
		e.setTextContent(text);
		return e;
	}
}
