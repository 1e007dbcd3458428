package com.wellalin.solvedex.fileconverters;

import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterOptions;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** A photo as a header-only station file: the station is named after the image, placed and dated by its EXIF. */
public class JPEGConverter implements SolveDexRawFileConverter {

	@Override
	public boolean canConvert(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg");
	}

	@Override
	public SolveDexRawFileConverterOptions createOptions() {
		return new SolveDexRawFileConverterOptions();
	}

	@Override
	public String convert(File input, File outputDir, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) throws Exception {
		RawTrafficDataHeader header = convertHeader(input);
		RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(header.S.SI.getValue(), WKTimelessFileID.headeronly);
		RawTrafficDataFileTXTEncoder.writeHeader(new File(outputDir, fileName.toString()), fileName, header);
		return fileName.toString();
	}

	@Override
	public RawTrafficDataHeader convertHeader(File input) {
		LatLongCoordinateInTime taken = new JPEGLatLongCoordinateConverter().apply(input);
		RawTrafficDataHeader header = new RawTrafficDataHeader();
		header.F.FV.addSource(input.getName());
		header.F.FD = taken.dateTime;
		header.S.SI.set(input.getName().replaceFirst("\\.[^.]*$", ""));
		header.S.SG.point.setFrom(taken);
		return header;
	}

	@Override
	public RawTrafficDataPlusFilename loadText(List<String> lines, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) {
		return null;
	}

	/**
	 * Reads the GPS latitude and longitude and the time taken (DateTimeOriginal, else DateTime, as
	 * clock time like the traffic data) from the EXIF block of a JPEG. What the file does not hold
	 * stays 0, so a file without EXIF or GPS gives an unset coordinate.
	 */
	public static class JPEGLatLongCoordinateConverter implements Function<File, LatLongCoordinateInTime> {

		private static final int EXIF_IFD = 0x8769, GPS_IFD = 0x8825, DATETIME = 0x0132, DATETIME_ORIGINAL = 0x9003;
		private static final int GPS_LAT_REF = 1, GPS_LAT = 2, GPS_LON_REF = 3, GPS_LON = 4;

		@Override
		public LatLongCoordinateInTime apply(File jpeg) {
			LatLongCoordinateInTime result = new LatLongCoordinateInTime();
			try {
				ByteBuffer tiff = readExif(jpeg);
				if (tiff == null)
					return result;
				int ifd0 = tiff.getInt(4);
				int gps = entry(tiff, ifd0, GPS_IFD);
				if (gps >= 0) {
					int ifd = tiff.getInt(gps + 8);
					int lat = entry(tiff, ifd, GPS_LAT), lon = entry(tiff, ifd, GPS_LON);
					if (lat >= 0 && lon >= 0)
						result.setLatLng(degrees(tiff, lat, "S".equals(ascii(tiff, entry(tiff, ifd, GPS_LAT_REF)))),
								degrees(tiff, lon, "W".equals(ascii(tiff, entry(tiff, ifd, GPS_LON_REF)))));
				}
				int exif = entry(tiff, ifd0, EXIF_IFD);
				String time = exif >= 0 ? ascii(tiff, entry(tiff, tiff.getInt(exif + 8), DATETIME_ORIGINAL)) : null;
				if (time == null)
					time = ascii(tiff, entry(tiff, ifd0, DATETIME));
				if (time != null)
					result.dateTime = RawFmtUtils.simpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(time).getTime();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (ParseException e) {
				throw new IllegalArgumentException(jpeg + ": EXIF time " + e.getMessage(), e);
			}
			return result;
		}

		/** The TIFF structure of the APP1 Exif segment, in its byte order; null when there is none. */
		private static ByteBuffer readExif(File jpeg) throws IOException {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(jpeg)))) {
				if (in.readUnsignedShort() != 0xFFD8)
					return null;
				while (true) {
					int marker = in.readUnsignedShort();
					// start of the image data or end of the file: no more metadata segments
					if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9)
						return null;
					byte[] seg = new byte[in.readUnsignedShort() - 2];
					in.readFully(seg);
					if (marker == 0xFFE1 && seg.length > 14 && new String(seg, 0, 6, StandardCharsets.ISO_8859_1).equals("Exif\0\0")) {
						ByteBuffer tiff = ByteBuffer.wrap(seg, 6, seg.length - 6).slice();
						return tiff.order(seg[6] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
					}
				}
			}
		}

		/** Position of the 12-byte entry for the tag in the directory at ifd, or -1. */
		private static int entry(ByteBuffer tiff, int ifd, int tag) {
			int n = tiff.getShort(ifd) & 0xFFFF;
			for (int i = 0; i < n; i++) {
				int pos = ifd + 2 + 12 * i;
				if ((tiff.getShort(pos) & 0xFFFF) == tag)
					return pos;
			}
			return -1;
		}

		private static String ascii(ByteBuffer tiff, int entry) {
			if (entry < 0)
				return null;
			int count = tiff.getInt(entry + 4);
			int at = count <= 4 ? entry + 8 : tiff.getInt(entry + 8);
			byte[] b = new byte[count];
			tiff.get(at, b);
			String s = new String(b, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
			return s.isEmpty() ? null : s;
		}

		/** Degrees, minutes and seconds, three rationals, as decimal degrees. */
		private static double degrees(ByteBuffer tiff, int entry, boolean negative) {
			int at = tiff.getInt(entry + 8);
			double result = 0;
			for (int i = 0; i < 3; i++)
				result += Integer.toUnsignedLong(tiff.getInt(at + 8 * i)) / (double) Integer.toUnsignedLong(tiff.getInt(at + 8 * i + 4)) / Math.pow(60, i);
			return negative ? -result : result;
		}
	}
}
