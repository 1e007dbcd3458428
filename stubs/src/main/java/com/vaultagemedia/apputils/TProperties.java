// Stand-in for the outside com.vaultagemedia utility library: a set of option properties.
package com.vaultagemedia.apputils;

import java.util.Properties;

public class TProperties extends Properties {
	private static final long serialVersionUID = 1L;
}
