package com.wellalin.traffic.report.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads the lines of a report result file, leaving out blank lines and '#' comments. */
final class ReportResultLines {
	private ReportResultLines() {}

	static List<String[]> read(String filename) throws Exception {
		List<String[]> result = new ArrayList<>();
		for (String line : Files.readAllLines(new File(filename).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				result.add(line.split("\\s*[,=]\\s*"));
		}
		return result;
	}
}
