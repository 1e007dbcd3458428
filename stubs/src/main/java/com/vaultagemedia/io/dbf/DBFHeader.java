// Stand-in for the outside com.vaultagemedia utility library: a dBase III table read whole (header layout of the dBase file format).
package com.vaultagemedia.io.dbf;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DBFHeader {

	public final DBFField[] fieldArray;
	private final ByteBuffer data;
	private final int numRecords, headerLength, recordLength;
	private final Charset charset;

	/** Text is read in the code page a sibling .cpg file names, else ISO-8859-1. */
	public DBFHeader(File dbf, File cpg) throws IOException {
		data = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		charset = cpg != null && cpg.exists() ? Charset.forName(Files.readString(cpg.toPath()).trim()) : StandardCharsets.ISO_8859_1;
		numRecords = data.getInt(4);
		headerLength = data.getShort(8) & 0xFFFF;
		recordLength = data.getShort(10) & 0xFFFF;
		List<DBFField> fields = new ArrayList<>();
		for (int at = 32; at + 32 <= headerLength && data.get(at) != 0x0D; at += 32) {
			String name = new String(data.array(), at, 11, StandardCharsets.ISO_8859_1);
			int end = name.indexOf(0);
			fields.add(new DBFField((end < 0 ? name : name.substring(0, end)).trim(), (char) data.get(at + 11),
					data.get(at + 16) & 0xFF, data.get(at + 17) & 0xFF));
		}
		fieldArray = fields.toArray(new DBFField[0]);
	}

	public int getFieldCount() {
		return fieldArray.length;
	}

	public int getRecordCount() {
		return numRecords;
	}

	/**
	 * The values of record index (from 0): text as trimmed String, numbers as Long (no decimals) or Double, logicals as Boolean,
	 * blanks as null.
	 */
	public Object[] getRecord(int index) {
		Object[] values = new Object[fieldArray.length];
		int at = headerLength + index * recordLength + 1;
		for (int i = 0; i < values.length; i++) {
			DBFField f = fieldArray[i];
			String s = new String(data.array(), at, f.length, charset).trim();
			at += f.length;
			if (s.isEmpty()) continue;
			try {
				switch (f.type) {
				case 'N': case 'F':
					values[i] = f.decimals == 0 && f.type == 'N' ? (Object) Long.valueOf(s) : Double.valueOf(s);
					break;
				case 'L':
					values[i] = "TtYy".indexOf(s.charAt(0)) >= 0 ? Boolean.TRUE : "FfNn".indexOf(s.charAt(0)) >= 0 ? Boolean.FALSE : null;
					break;
				default:
					values[i] = s;
				}
			} catch (NumberFormatException e) {
				values[i] = s;
			}
		}
		return values;
	}
}
