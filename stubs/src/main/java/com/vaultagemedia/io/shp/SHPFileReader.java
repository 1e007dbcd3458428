// Stand-in for the outside com.vaultagemedia utility library: reads a shapefile (.shp with its .dbf) by the ESRI Shapefile Technical Description.
package com.vaultagemedia.io.shp;

import com.vaultagemedia.io.dbf.DBFHeader;
import com.vaultagemedia.io.shp.shapes.EnumSHPs;
import com.vaultagemedia.io.shp.shapes.MultiPoint;
import com.vaultagemedia.io.shp.shapes.Point;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class SHPFileReader {

	private ByteBuffer shp;
	private final DBFHeader dbf;
	private int position = 100, index;

	/** The .dbf (and .cpg) beside the .shp, with the same base name, are read too. */
	public SHPFileReader(File shpFile) throws IOException {
		shp = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
		if (shp.getInt(0) != 9994) throw new IOException("Not a shapefile: " + shpFile);
		dbf = new DBFHeader(sibling(shpFile, "dbf"), sibling(shpFile, "cpg"));
	}

	private static File sibling(File shpFile, String ext) {
		String base = shpFile.getName().replaceFirst("\\.[^.]*$", "");
		File[] all = shpFile.getAbsoluteFile().getParentFile().listFiles();
		if (all != null)
			for (File f : all)
				if (f.getName().equalsIgnoreCase(base + "." + ext)) return f;
		return new File(shpFile.getAbsoluteFile().getParentFile(), base + "." + ext);
	}

	public DBFHeader getDBFHeader() {
		return dbf;
	}

	/** The next shape, null after the last. Points and multipoints come as Point and MultiPoint. */
	public ShapefileRecord next() {
		int fileEnd = Math.min(shp.limit(), shp.order(ByteOrder.BIG_ENDIAN).getInt(24) * 2);
		if (position + 12 > fileEnd) return null;
		int contentLength = shp.order(ByteOrder.BIG_ENDIAN).getInt(position + 4) * 2;
		int at = position + 8;
		shp.order(ByteOrder.LITTLE_ENDIAN);
		int type = shp.getInt(at);
		ShapefileRecord rec;
		if (type == EnumSHPs.POINT.getValue()) {
			rec = new Point(shp.getDouble(at + 4), shp.getDouble(at + 12));
		} else if (type == EnumSHPs.MULTI_POINT.getValue()) {
			Point[] pts = new Point[shp.getInt(at + 36)];
			for (int i = 0; i < pts.length; i++) pts[i] = new Point(shp.getDouble(at + 40 + 16 * i), shp.getDouble(at + 48 + 16 * i));
			rec = new MultiPoint(pts);
		} else {
			rec = new ShapefileRecord(type);
		}
		rec.dbfData = index < dbf.getRecordCount() ? dbf.getRecord(index) : new Object[dbf.getFieldCount()];
		index++;
		position = at + contentLength;
		return rec;
	}

	public void close() {
		shp = ByteBuffer.allocate(0);
	}
}
