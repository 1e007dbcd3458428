// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.math;

public class GeneralStats {
}
