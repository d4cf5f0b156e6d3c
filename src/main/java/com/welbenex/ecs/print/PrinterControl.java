package com.welbenex.ecs.print;

import com.welbenex.ecs.api.IGenericPrinter;
import com.welbenex.ecs.exec.RuntimeEnvironment;

/**
 * Hands out the printer devices for the printer file protocol and reads the printer settings:
 * PRINTER-DIALOG (ask for the printer when it opens) and PRINTER-RAW (send the text unformatted).
 */
public class PrinterControl {

	/**
	 * The device of that driver name, or the default printer for null.
	 */
	public static IGenericPrinter getPrinter(String driverName) {
		return new FilePrinter(driverName);
	}

	public static void closePrinter(IGenericPrinter printer) {
		if (printer != null) {
			printer.close();
		}
	}

	public static boolean isPrinterDialogEnabled() {
		return RuntimeEnvironment.isGlobalParameter("PRINTER-DIALOG");
	}

	public static boolean isPrinterOpenRawMode() {
		return RuntimeEnvironment.isGlobalParameter("PRINTER-RAW");
	}
}
