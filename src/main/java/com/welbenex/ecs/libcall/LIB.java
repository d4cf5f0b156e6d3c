package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Exec;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.parameterList;

import java.util.Properties;

/**
 * Library of common routines accessed via CALL statements.
 */
public class LIB {

	/**
	 * Get symbol variable.
	 * Usage: CALL "GET-SYMBOL" USING symbolkey, data, datalength, scope
	 * where:
	 *   symbolkey(I) = contents are looked up and supplied in data
	 *   data(O) = symbol value returned
	 *   datalength(O) = length of symbol value returned (optional)
	 *   scope(O) = 0 if symbol name does not exist
     *              1 if value is session only
     *              2 if value is system-wide
	 */
	public static class GET_SYMBOL implements ICallableProgramGiving {

		/**
		 * Returns the value, or null if there are fewer than two parameters or the symbol is
		 * unset; scope and length are filled only when those arguments are present.
		 */
		@Override
		public Object callGiving(parameterList param) {
			String givingResult = null;
			if (param != null && param.size() >= 2) {
				String symName = param.getString(0).trim();
				String result = RuntimeEnvironment.getGlobalParameter(symName);
				
				// Let's try to detect whether this is system-wide
				if (param.size() >= 4) {
					boolean global = false;
					if (result != null) {
						try {
							String globalResult = System.getProperty(symName);
							if (globalResult != null && globalResult.equals(result)) {
								global = true;
							}
						} catch (Throwable t) {
							// Well, we tried ...
						}
					}
					if (result == null) {
						param.set(3, 0);
					} else if (global) {
						param.set(3, 2);
					} else {
						param.set(3, 1);
					}
				}
				
				// Set the length optional parameter
				if (param.size() >= 3) {
					// An unset symbol gives length 0.
					param.set(2, result != null ? result.length() : 0);
				}
				// Move the value to the supplied variable
				param.set(1, result);
				
				// Return the result
				if (givingResult == null) {
					givingResult = result;
				}
			}
			return givingResult;
		}

		@Override
		public Object callGiving() {
			return callGiving(null);
		}

		@Override
		public void call() {
			call(null);
		}

		@Override
		public void call(parameterList param) {
			callGiving(param);
		}

		@Override
		public void cancel() {}

		@Override
		public String redirectCall() {
			return null;
		}
	}
	
	/**
	 * Set symbol variable.
	 * Usage: CALL "SET-SYMBOL" USING symbolkey, data, scope
	 * where:
	 *   symbolkey(I) = symbol name
	 *   data(I) = symbol value to set
	 *   scope(I) = 1 if value is session only (default)
     *              2 if value is system-wide
	 */
	public static class SET_SYMBOL implements ICallableProgramGiving {

		@Override
		public Object callGiving(parameterList param) {
			if (param != null && param.size() >= 2) {
				// Both name and value are trimmed before storing; the trimmed value is returned.
				final String symName = param.getString(0).trim();
				final String symValue = param.getString(1).trim();
				boolean global = false;
				if (param.size() >= 3) {
					final int scope = param.getInt(2);
					// Any scope other than 2, or no scope argument, keeps the value session only.
					if (scope == 2) {
						global = true;
					}
				}
				
				RuntimeEnvironment.setGlobalParameter(symName, symValue);
				
				// A system-wide value is also set as an environment entry and a system property,
				// which is what GET-SYMBOL checks for scope 2.
				if (global) {
					Exec.setEnvironment(symName, symValue);
					try {
						final Properties props = System.getProperties();
						props.put(symName, symValue);
						System.setProperties(props); 
					} catch (Throwable t) {
						// Oh well tried
					}
				}
				
				return symValue;
			}
			return null;
		}

		@Override
		public Object callGiving() {
			return callGiving(null);
		}

		@Override
		public void call() {
			call(null);
		}

		@Override
		public void call(parameterList param) {
			callGiving(param);
		}

		@Override
		public void cancel() {}

		@Override
		public String redirectCall() {
			return null;
		}
	}

}
