// Stand-in for the outside com.vaultagemedia utility library: console program helpers.
package com.vaultagemedia.apputils;

public class ConsoleApplication {

	/** Prints the program's name, version and build as a boxed banner on standard output. */
	public static void printStandardTitleBlock(String title, String version, int build) {
		String text = title + "  version " + version + " build " + build;
		String rule = "=".repeat(text.length() + 4);
		System.out.println(rule);
		System.out.println("  " + text);
		System.out.println(rule);
	}
}
