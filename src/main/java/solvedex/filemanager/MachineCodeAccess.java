package solvedex.filemanager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the code that identifies this machine: the serial number the operating system reports
 * (the BIOS serial on Windows), else the machine ID of Linux systems, else the host name.
 */
public class MachineCodeAccess {
	private final GCFileManagerFileSystem fs;
	private String machineCode;

	public MachineCodeAccess(GCFileManagerFileSystem fs) {
		this.fs = fs;
	}

	public synchronized String getMachineCode() throws Exception {
		if (machineCode == null) machineCode = readMachineCode();
		return machineCode;
	}

	private String readMachineCode() throws Exception {
		String serial = fs.getSerialNumber();
		if (serial != null && !serial.isBlank()) return serial.trim().toUpperCase();
		for (String path : new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" }) {
			File f = new File(path);
			if (f.canRead()) {
				String id = Files.readString(f.toPath(), StandardCharsets.UTF_8).trim();
				if (!id.isEmpty()) return id.toUpperCase();
			}
		}
		return InetAddress.getLocalHost().getHostName().toUpperCase();
	}
}
