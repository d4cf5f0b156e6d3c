package com.welbenex.ecs.api;

/**
 * A printer device that the printer file protocol writes to.
 */
public interface IGenericPrinter {

	/**
	 * Opens the device; filename is the file text left after the DRIVER= or DEVICE= part.
	 *
	 * @return true when the device is ready for writing
	 */
	boolean open(boolean dialog, boolean rawMode, String filename);

	void write(String text);

	void close();
}
