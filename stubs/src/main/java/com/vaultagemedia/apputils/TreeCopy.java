// Stand-in for the outside com.vaultagemedia utility library: copies and deletes directory trees.
package com.vaultagemedia.apputils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TreeCopy {

	private ProgressMeter meter;

	public void setMeter(ProgressMeter meter) {
		this.meter = meter;
	}

	/** Copies the contents of directory from into directory to; a file that fails is reported to the meter and skipped. */
	public void copy(String from, String to) {
		copy(new File(from), new File(to));
	}

	private void copy(File from, File to) {
		to.mkdirs();
		File[] children = from.listFiles();
		if (children == null) return;
		for (File f : children) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, target);
				continue;
			}
			try {
				if (meter != null) meter.action(f.getPath());
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				if (meter != null) meter.progress(f.length());
			} catch (IOException e) {
				if (meter == null) throw new java.io.UncheckedIOException(e);
				meter.error("Could not copy " + f, e);
			}
		}
	}

	/** Deletes the file or directory with everything below it; returns how many files and directories went. */
	public static int deleteTree(File f) {
		int n = 0;
		File[] children = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
		if (children != null)
			for (File c : children) n += deleteTree(c);
		return f.delete() ? n + 1 : n;
	}
}
