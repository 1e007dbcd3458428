// Stand-in for the outside com.google.kml library: reads the placemarks of a KML file.
package com.google.kml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLDecoder {

	/** Every Placemark in document order, each knowing the Folder or Document that holds it. */
	public static List<Placemark> readPlacemarks(File kmlFile) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(kmlFile).getDocumentElement();
		List<Placemark> result = new ArrayList<>();
		walk(root, new Container(), result);
		return result;
	}

	private static void walk(Element e, Container container, List<Placemark> result) {
		for (Element c : children(e)) {
			String tag = c.getLocalName();
			if (tag.equals("Document") || tag.equals("Folder")) {
				Container sub = tag.equals("Document") ? new Document() : new Container();
				sub.name = text(c, "name");
				sub.description = text(c, "description");
				walk(c, sub, result);
			} else if (tag.equals("Placemark")) {
				result.add(toPlacemark(c, container));
			}
		}
	}

	private static Placemark toPlacemark(Element e, Container container) {
		Placemark pm = new Placemark();
		pm.container = container;
		pm.id = e.hasAttribute("id") ? e.getAttribute("id") : null;
		pm.name = text(e, "name");
		pm.description = text(e, "description");
		pm.styleUrl = text(e, "styleUrl");
		Element look = first(e, "LookAt");
		if (look != null) {
			pm.lookAt = new Placemark.LookAt();
			String h = text(look, "heading");
			if (h != null) pm.lookAt.heading = Double.parseDouble(h);
		}
		Element ed = first(e, "ExtendedData");
		if (ed != null) {
			pm.extendedData = new Placemark.ExtendedData();
			for (Element c : children(ed)) {
				if (c.getLocalName().equals("Data")) {
					pm.extendedData.addDataItem(c.getAttribute("name"), text(c, "value"));
				} else if (c.getLocalName().equals("SchemaData")) {
					if (pm.extendedData.schemaData == null) pm.extendedData.schemaData = new Placemark.SchemaData();
					for (Element sd : children(c))
						if (sd.getLocalName().equals("SimpleData")) pm.extendedData.schemaData.simpleData.put(sd.getAttribute("name"), sd.getTextContent().trim());
				}
			}
		}
		Element g;
		if ((g = deep(e, "Point")) != null) {
			Placemark.Point p = new Placemark.Point();
			LineString l = new LineString();
			l.setCoordinates(text(g, "coordinates"));
			if (l.lat.length > 0) {
				p.coordinate.lat = l.lat[0];
				p.coordinate.lng = l.lon[0];
				p.coordinate.height = l.height[0];
			}
			pm.object = p;
		} else if ((g = deep(e, "LineString")) != null) {
			LineString l = new LineString();
			l.id = g.hasAttribute("id") ? g.getAttribute("id") : null;
			l.setCoordinates(text(g, "coordinates"));
			pm.object = l;
		} else if ((g = deep(e, "Polygon")) != null) {
			Placemark.Polygon p = new Placemark.Polygon();
			Element outer = deep(g, "outerBoundaryIs");
			Element ring = outer == null ? null : deep(outer, "LinearRing");
			if (ring != null) p.outerBoundaryIs.setCoordinates(text(ring, "coordinates"));
			pm.object = p;
		}
		return pm;
	}

	private static List<Element> children(Element e) {
		List<Element> result = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) result.add((Element) n);
		return result;
	}

	private static Element first(Element e, String tag) {
		for (Element c : children(e))
			if (c.getLocalName().equals(tag)) return c;
		return null;
	}

	/** The first element of this name at any depth, so geometry inside a MultiGeometry is found. */
	private static Element deep(Element e, String tag) {
		Node n = e.getElementsByTagNameNS("*", tag).item(0);
		return (Element) n;
	}

	private static String text(Element e, String tag) {
		Element c = first(e, tag);
		return c == null ? null : c.getTextContent().trim();
	}
}
