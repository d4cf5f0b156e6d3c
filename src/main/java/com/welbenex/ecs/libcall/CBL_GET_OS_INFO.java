/*
 * Builds a 28-byte block describing the host and the runtime, and replaces parameter 0 with it.
 * The block holds an OS type byte, version parts parsed from os.version, product code 9 with the
 * Version numbers, and the country code. It returns "0", or "1" when no parameter is given.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.BinaryRev;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Index;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.Version;
import com.welbenex.ecs.exec.parameterList;

public class CBL_GET_OS_INFO implements ICallableProgramGiving {
	@Override
	public Object callGiving(parameterList param) {
		if (param != null && param.size() >= 1) {
			String nameOS = System.getProperty("os.name");
			String os_version = System.getProperty("os.version");
			String countryCode = System.getProperty("user.country");

			if (countryCode == null) {
				countryCode = "unknown";
			}

			int os_type = 0;
			int os_sub1 = 0;
			int os_sub2 = 0;
			int os_minor = 0;
			int os_major = 0;
			int os_product = 9;
			int os_product_major = Version.getMajor();
			int os_product_minor = Version.getMinor();
			int os_product_sub = Version.getSubMinor();
			byte[] result = new byte[28];

			// For example, "5.15.0" gives major 5, minor 15 and sub1 0, and sub2 stays 0; only the
			// first four parts are read.
			String[] os_version_array = os_version.split("\\.");

			try {
				// A non-numeric part ends parsing, so earlier parts keep their values and later
				// ones stay 0. For example, "6.2-generic" gives major 6 and minor 0.
				for (int i = 0; i < os_version_array.length; i++) {
					switch (i) {
						case 0:
							os_major = Integer.parseInt(os_version_array[0]);
							break;
						case 1:
							os_minor = Integer.parseInt(os_version_array[1]);
							break;
						case 2:
							os_sub1 = Integer.parseInt(os_version_array[2]);
							break;
						case 3:
							os_sub2 = Integer.parseInt(os_version_array[3]);
					}
				}
			} catch (Throwable t) {
			}

			// The prefix test is case-sensitive.
			if (nameOS.startsWith("Win"))
				os_type = 0x83;
			else if (nameOS.startsWith("Mac"))
				os_type = 0x7f;
			else
				os_type = 0x80;

			// Walks from parameter 0 down its first-child chain; any BinaryRev level sets reversed
			// to 1, which moves the product bytes to offsets 18, 20, 22 and 24.
			int reversed = 0;
			if (param.isVariable(0)) {
				for (Variable pvar = param.getVariable(0); pvar != null; pvar = pvar.getChild(0)) {
					if (pvar instanceof BinaryRev) {
						reversed = 1;
					}
				}
			}

			// Each value keeps only its low 8 bits. Bytes 0–1 and 7–9 stay zero.
			result[2] = (byte) os_type;
			result[3] = (byte) os_sub2;
			result[4] = (byte) os_sub1;
			result[5] = (byte) os_minor;
			result[6] = (byte) os_major;

			result[19-reversed] = (byte) os_product;
			result[21-reversed] = (byte) os_product_major;
			result[23-reversed] = (byte) os_product_minor;
			result[25-reversed] = (byte) os_product_sub;

			Variable newVar = new Variable(result);
			// The country code, or "unknown", is written through an Index set to 10, after the
			// version bytes.
			newVar.string(countryCode, null, new Index(28).setTo(10));
			param.set(0, newVar);
			return new Variable("0");
		}
		return new Variable("1");
	}
	/**
	 * The no-argument forms pass null, so they end at the "1" guard.
	 */
	public void call(parameterList param) {
		callGiving(param);
	}
	public Object callGiving() {
		return callGiving(null);
	}

	public void call() {
		call(null);
	}

	public void cancel() {}

	public String redirectCall() {
		return null;
	}
}
