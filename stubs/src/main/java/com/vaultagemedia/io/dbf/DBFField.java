// Stand-in for the outside com.vaultagemedia utility library: one field (column) of a dBase table.
package com.vaultagemedia.io.dbf;

public class DBFField {

	final String name;
	/** dBase type letter: C text, N/F number, L logical, D date. */
	final char type;
	final int length;
	final int decimals;

	DBFField(String name, char type, int length, int decimals) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimals = decimals;
	}

	public String getName() {
		return name;
	}
}
