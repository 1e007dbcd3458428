/*
 * Detects the host operating system by testing the lower-cased os.name property against each
 * constant in declaration order and returning the first match, or null when none matches.
 */
package solvedex.filemanager;

import solvedex.domod.ReadFirstLine;

import java.io.File;

public enum OSType {
    unix {
		@Override
		public boolean matches(String OS) {
			return (OS.indexOf("nix") >= 0 || OS.indexOf("aix") >= 0 );
		}
    },
	rpi {
		@Override
		public boolean matches(String OS) {
			// rpi is tested before linux, so a Linux host is reported as rpi only when its
			// device-tree model line mentions "raspberry", and otherwise falls through to linux.
			if(!linux.matches(OS))
				return false;
			File file = new File("/sys/firmware/devicetree/base/model");
			if(!file.exists())
				return false;
			ReadFirstLine rfl = new ReadFirstLine();
			String firstLine = rfl.apply(file);
			if(firstLine == null)
				return false;
			return firstLine.toLowerCase().contains("raspberry");
		}
	},
	linux {
		@Override
		public boolean matches(String OS) {
			return OS.indexOf("nux") >= 0;
		}
	},
	macos {
		@Override
		public boolean matches(String OS) {
			return (OS.indexOf("mac") >= 0);
		}
	},
	windows {
		@Override
		public boolean matches(String OS) {
			return OS.indexOf("win") >= 0;
		}
	}
	;
	public abstract boolean matches(String OS);
	
	public static OSType getOS() {
		String osName = System.getProperty("os.name").toLowerCase();
		for(OSType os : OSType.values()) {
			if(os.matches(osName))
				return os;
		}
		return null; // unsupported
	}

	
}
