// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.io;

public class ByteUtils {
}
