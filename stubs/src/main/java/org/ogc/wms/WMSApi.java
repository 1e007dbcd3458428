// Stand-in for the outside org.ogc.wms client: WMS 1.1.1 GetCapabilities and GetFeatureInfo over HTTP.
package org.ogc.wms;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WMSApi {
	/** Half the side, in degrees, of the map asked about around a feature-info point. */
	private static final double INFO_BOX = 0.0005;
	private final BiFunction<String, String, File> downloader;

	/** downloader fetches a URL into a file with the given extension. */
	public WMSApi(BiFunction<String, String, File> downloader) {
		this.downloader = downloader;
	}

	public List<WMSLayer> getLayers(String wmsUrl) throws Exception {
		File f = downloader.apply(request(wmsUrl, "GetCapabilities"), "xml");
		Element root = parseXML(f);
		WMSServiceException error = toError(root);
		if (error != null) throw error;
		List<WMSLayer> result = new ArrayList<>();
		NodeList layers = root.getElementsByTagNameNS("*", "Layer");
		for (int i = 0; i < layers.getLength(); i++) {
			Element l = (Element) layers.item(i);
			String name = childText(l, "Name");
			if (name == null) continue;
			WMSLayer layer = new WMSLayer();
			layer.name = name;
			layer.title = childText(l, "Title");
			Element box = child(l, "LatLonBoundingBox");
			if (box != null) {
				setBox(layer, num(box.getAttribute("minx")), num(box.getAttribute("miny")), num(box.getAttribute("maxx")), num(box.getAttribute("maxy")));
			} else if ((box = child(l, "EX_GeographicBoundingBox")) != null) {
				setBox(layer, num(childText(box, "westBoundLongitude")), num(childText(box, "southBoundLatitude")),
						num(childText(box, "eastBoundLongitude")), num(childText(box, "northBoundLatitude")));
			}
			result.add(layer);
		}
		return result;
	}

	/** The features of the layer at a point, asked for as GeoJSON. */
	public GeoJSONFeatureCollection getFeatureInfo(String wmsUrl, String layerID, double lat, double lng) throws Exception {
		String layer = URLEncoder.encode(layerID, StandardCharsets.UTF_8);
		String url = request(wmsUrl, "GetFeatureInfo") + "&LAYERS=" + layer + "&QUERY_LAYERS=" + layer + "&STYLES=&SRS=EPSG:4326&BBOX="
				+ (lng - INFO_BOX) + "," + (lat - INFO_BOX) + "," + (lng + INFO_BOX) + "," + (lat + INFO_BOX)
				+ "&WIDTH=101&HEIGHT=101&X=50&Y=50&FEATURE_COUNT=50&INFO_FORMAT=application/json";
		File f = downloader.apply(url, "json");
		try {
			return GeoJSONParser.parseFeatureCollection(f);
		} catch (Exception e) {
			WMSServiceException error = getXMLErrorMsg(f);
			if (error != null) throw error;
			throw e;
		}
	}

	/** The service exception held in the file, or null when the file is not one. */
	public static WMSServiceException getXMLErrorMsg(File f) {
		try {
			return toError(parseXML(f));
		} catch (Exception notXML) {
			return null;
		}
	}

	private static WMSServiceException toError(Element root) {
		Node n = root.getElementsByTagNameNS("*", "ServiceException").item(0);
		if (n == null) return null;
		Element e = (Element) n;
		return new WMSServiceException(e.getTextContent().trim(), e.hasAttribute("code") ? e.getAttribute("code") : null);
	}

	private static String request(String wmsUrl, String request) {
		return wmsUrl + (wmsUrl.contains("?") ? "&" : "?") + "SERVICE=WMS&VERSION=1.1.1&REQUEST=" + request;
	}

	private static void setBox(WMSLayer layer, double west, double south, double east, double north) {
		layer.BoundingBox_NW.lat = north;
		layer.BoundingBox_NW.lng = west;
		layer.BoundingBox_SE.lat = south;
		layer.BoundingBox_SE.lng = east;
	}

	private static Element parseXML(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Capabilities documents may name a DTD; it is not needed to read them.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder().parse(f).getDocumentElement();
	}

	private static Element child(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && tag.equals(n.getLocalName())) return (Element) n;
		return null;
	}

	private static String childText(Element e, String tag) {
		Element c = child(e, tag);
		return c == null ? null : c.getTextContent().trim();
	}

	private static double num(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}
}
