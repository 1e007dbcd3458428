// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.io.dbf;

public class DBFField {
}
