package com.welbenex.ecc;

/**
 * STAND-IN for the product's licence service, which is not part of this project. It never grants
 * a licence: LicenseCheck always answers with a refusal, which Version prints to stderr.
 */
public class HCILicensing {

	/** The lowest Java feature release the runtime is built for. */
	private static final int LOWEST_SUPPORTED_JAVA = 17;

	public static boolean isJDKSupported() {
		return Runtime.version().feature() >= LOWEST_SUPPORTED_JAVA;
	}

	/** Always refuses: the answer is a non-empty status. */
	public static String LicenseCheck(String productCode, int units, boolean quiet) {
		return "License check refused for " + productCode + ": no licence service is available (stand-in).";
	}
}
