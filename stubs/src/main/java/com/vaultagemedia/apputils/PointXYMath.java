// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.apputils;

public class PointXYMath {
}
