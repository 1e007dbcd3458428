// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.math.curves;

public class Line {
}
