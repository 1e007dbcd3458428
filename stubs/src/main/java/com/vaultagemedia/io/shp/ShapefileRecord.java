// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.io.shp;

public class ShapefileRecord {
}
