// Stand-in for the outside com.diamond RoadRunner 3 polling library: the identity fields of a counter's start record.
package com.diamond.rr3.polling;

import java.util.Properties;

public class StartFileSimpleRec {
	public String serial;
	public String siteID;
	/** Lane setting id. */
	public String info1;
	/** Survey id. */
	public String info2;
	public String user;

	/** Reads the keys serial, siteid, info1, info2 and user of a driver reply. */
	public void setFromProperties(Properties p) {
		serial = p.getProperty("serial");
		siteID = p.getProperty("siteid");
		info1 = p.getProperty("info1");
		info2 = p.getProperty("info2");
		user = p.getProperty("user");
	}

	/** Writes the fields that are set under the keys setFromProperties reads. */
	public void addToProperties(Properties p) {
		String[] keys = { "serial", "siteid", "info1", "info2", "user" };
		String[] values = { serial, siteID, info1, info2, user };
		for (int i = 0; i < keys.length; i++)
			if (values[i] != null) p.setProperty(keys[i], values[i]);
	}
}
