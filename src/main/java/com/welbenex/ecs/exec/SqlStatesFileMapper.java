package com.welbenex.ecs.exec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.logging.Level;

/**
 * Default SQL State and error code mapper implementation
 * 
 * The file format for the mapping file is tab delimited:
 * 
 * SQLCODE SQLSTATE FILLER1 JCC1 SCHEMA1 SCHEMA2
 * 
 *
 */
public class SqlStatesFileMapper extends SqlStatesAbstractMapper {
	
	// Location of file for mapping SQL return codes into messages
	public static final String SQLCODESTATEMAPPER = "SQLCODESTATEMAPPER";

	public SqlStatesFileMapper() {
		super();
	}

	/**
	 * Initialize mapper
	 */
	@Override
	public void initialize() {
		// Without this parameter nothing is read and the mapper keeps whatever sqlStatesMap
		// already holds.
		String filename = RuntimeEnvironment.getGlobalParameter(SQLCODESTATEMAPPER);
		if (filename == null) {
			return;
		}
		
		// Read mapping file into memory
		try {
			BufferedReader csreader = new BufferedReader(new FileReader(filename));
			String line = csreader.readLine();
			while (line != null) {
				// Parameter file has optional comment lines
				if (!line.startsWith("#")) {
					// The limit of 6 keeps any further tabs inside the last field. Empty fields
					// are kept, and lines with fewer than six fields are skipped.
					String[] vals = line.split("\t", 6);
					
					if (vals.length == 6) {
						// An empty SQLCODE or JCC1 field becomes null. A non-numeric value throws,
						// which ends the read, but entries added before it are kept.
						SqlStateMap ssm = new SqlStateMap(vals[0].length() > 0 ? Integer.valueOf(Integer.parseInt(vals[0])) : null, 
													      vals[1], vals[2], vals[3].length() > 0 ? Integer.valueOf(Integer.parseInt(vals[3])) : null, 
													      vals[4], vals[5]);
						
						// Add model to list of parameters
						sqlStatesMap.add(ssm);
					}
				}
				
				line = csreader.readLine();
			}
			
			csreader.close();
		} catch (Exception err) {
			// Any failure, including a missing file, is only logged as a warning and never reaches
			// the caller.
			LogSetup.LOGGER.log(Level.WARNING, err.getMessage(), err);
		}
	}
}
