// Stand-in for the outside com.vaultagemedia utility library: zip archives on java.util.zip.
package com.vaultagemedia.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zipper {

	/** Each file goes in under its own name. */
	public static void zip(File[] files, File zipFile) throws IOException {
		Map<File, String> m = new LinkedHashMap<>();
		for (File f : files) m.put(f, null);
		zip(m, zipFile);
	}

	public static void zipList(List<File> files, String zipFile) throws IOException {
		zip(files.toArray(new File[0]), new File(zipFile));
	}

	/** Each file goes in under its own name, inside the folder the map gives it (null for the top). */
	public static void zip(Map<File, String> files, File zipFile) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (Map.Entry<File, String> e : files.entrySet()) {
				String folder = e.getValue() == null || e.getValue().isEmpty() ? "" : e.getValue().replace('\\', '/') + "/";
				add(out, e.getKey(), folder + e.getKey().getName());
			}
		}
	}

	/** Zips the contents of dir, with paths relative to it, into dir's name plus ".zip" beside it. */
	public static File zipDir(File dir) throws IOException {
		File result = new File(dir.getParentFile(), dir.getName() + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(result))) {
			addTree(out, dir, "");
		}
		return result;
	}

	private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) return;
		for (File f : children) {
			if (f.isDirectory()) {
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				addTree(out, f, prefix + f.getName() + "/");
			} else {
				add(out, f, prefix + f.getName());
			}
		}
	}

	private static void add(ZipOutputStream out, File f, String name) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(f.lastModified());
		out.putNextEntry(entry);
		Files.copy(f.toPath(), out);
		out.closeEntry();
	}

	/** Extracts every entry below dir and returns the files written. */
	public static List<File> unzipTo(File zipFile, File dir) throws IOException {
		List<File> result = new ArrayList<>();
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				File target = new File(dir, e.getName());
				if (!target.getCanonicalPath().startsWith(root)) throw new IOException("Zip entry outside the target folder: " + e.getName());
				if (e.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(e); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
				if (e.getTime() > 0) target.setLastModified(e.getTime());
				result.add(target);
			}
		}
		return result;
	}
}
