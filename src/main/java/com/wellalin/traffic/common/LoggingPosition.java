package com.wellalin.traffic.common;

import java.util.Properties;

/** One logging position (lane/sensor set) of a station, with the logger's settings. */
public class LoggingPosition {

	private final int id;
	private final Properties loggerProperties = new Properties();

	public LoggingPosition(int id) {
		this.id = id;
	}

	public int getId() { return id; }

	public void setLoggerProperty(String name, String value) {
		loggerProperties.setProperty(name, value);
	}

	public String getLoggerProperty(String name) {
		return loggerProperties.getProperty(name);
	}
}
