// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.apputils;

public class TProperties extends java.util.Properties {
}
