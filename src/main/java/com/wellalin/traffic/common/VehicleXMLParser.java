/*
 * Builds a VehicleList from a vehicle XML file with the DOM parser, one Vehicle per vehicle
 * element in document order. Each vehicle gets its time, speed, lane and class, then its axles,
 * then groups that take those axles in sequence. Blank or missing attributes read as 0 through the
 * two parse helpers.
 */
package com.wellalin.traffic.common;

import java.io.File;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a vehicle file:
 * <pre>
 * &lt;vehicles&gt;
 *   &lt;vehicle time="2024-01-31 13:45:10.250" speed="82.5" lane="1" class="9"&gt;
 *     &lt;axle spacing="0" mass="5.9"/&gt; &lt;axle spacing="3.6" mass="7.2"/&gt; ...
 *     &lt;group axles="1"/&gt; &lt;group axles="2"/&gt; ...   (optional)
 *   &lt;/vehicle&gt;
 * &lt;/vehicles&gt;
 * </pre>
 * time is either that date layout (default time zone) or milliseconds; masses are tonnes.
 * Without group elements the vehicle has no groups.
 */
public class VehicleXMLParser {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public VehicleList parseVehicles(String filename) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename)).getDocumentElement();
		VehicleList result = new VehicleList();
		NodeList vehs = root.getElementsByTagName("vehicle");
		// getElementsByTagName matches descendants at any depth, so vehicle elements nested below
		// others are read too.
		for (int v = 0; v < vehs.getLength(); v++) {
			Element e = (Element) vehs.item(v);
			Vehicle veh = new Vehicle();
			veh.setTime(parseTime(e.getAttribute("time")));
			veh.setSpeed(parseDouble(e.getAttribute("speed")));
			// Lane and class go through parseDouble and a cast, so "2.0" reads as 2 and "2.7" as
			// 2.
			veh.setLane((int) parseDouble(e.getAttribute("lane")));
			veh.setVehicleClass((int) parseDouble(e.getAttribute("class")));
			NodeList axles = e.getElementsByTagName("axle");
			for (int a = 0; a < axles.getLength(); a++) {
				Element ae = (Element) axles.item(a);
				veh.addAxle(parseDouble(ae.getAttribute("spacing")), parseDouble(ae.getAttribute("mass")));
			}
			NodeList groups = e.getElementsByTagName("group");
			// next is the index of the next axle to hand out, so groups of 1 and 2 axles take
			// axles 0, then 1 and 2.
			int next = 0;
			for (int g = 0; g < groups.getLength(); g++) {
				int n = Integer.parseInt(((Element) groups.item(g)).getAttribute("axles").trim());
				Vehicle.AxleGroup group = new Vehicle.AxleGroup();
				for (int a = 0; a < n; a++)
					group.addAxle(veh.getAxle(next++));
				veh.addGroup(group);
			}
			// next stays 0 when there are no groups, which is allowed; otherwise the groups must
			// cover every axle. With 5 axles and groups of 1 and 2, next is 3 and the vehicle is
			// rejected.
			if (next != 0 && next != veh.numberOfAxles())
				throw new Exception("Vehicle " + (v + 1) + ": groups hold " + next + " axles but the vehicle has " + veh.numberOfAxles());
			result.add(veh);
		}
		return result;
	}

	private static double parseDouble(String s) {
		// DOM getAttribute gives an empty string for a missing attribute, which lands here as 0.
		return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim());
	}

	private static long parseTime(String s) throws Exception {
		if (s == null || s.isBlank())
			return 0;
		s = s.trim();
		// A run of digits with an optional minus sign is taken as epoch milliseconds; anything
		// else must match DATE_FORMAT.
		if (s.matches("-?\\d+"))
			return Long.parseLong(s);
		// A fresh SimpleDateFormat per call, because one instance cannot be shared between
		// threads.
		return new SimpleDateFormat(DATE_FORMAT).parse(s).getTime();
	}
}
