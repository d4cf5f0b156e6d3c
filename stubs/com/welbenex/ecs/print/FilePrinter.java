package com.welbenex.ecs.print;

import com.welbenex.ecs.api.IGenericPrinter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the printer device: what is printed is written to a file, the one named at open,
 * else "<driver name>.prn" ("printer.prn" for the default printer). It shows no dialog and
 * writes the text as given in raw mode or not.
 */
public class FilePrinter implements IGenericPrinter {

	private final String driverName;
	private OutputStream out;

	public FilePrinter(String driverName) {
		this.driverName = driverName;
	}

	public boolean open(boolean dialog, boolean rawMode, String filename) {
		String target = (filename == null) ? "" : filename.trim();
		if (target.isEmpty()) {
			target = ((driverName == null || driverName.trim().isEmpty()) ? "printer" : driverName.trim()) + ".prn";
		}
		try {
			out = new FileOutputStream(target);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void write(String text) {
		try {
			out.write(text.getBytes());
		} catch (IOException e) {
			// The printer protocol has no status for a failed print.
		}
	}

	public void close() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// Nothing more to print.
		}
		out = null;
	}
}
