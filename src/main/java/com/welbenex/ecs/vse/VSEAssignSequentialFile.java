/*
 * Opens VSE ASSIGN-style sequential files by turning a logical dd name into a real path held in
 * runtime global parameters before the inherited open runs. The inherited file's name picks the
 * kind on the first open: SYSIN takes the next numbered sysinN parameter, VSEPRINTER looks up the
 * card location and, by printer or punch type and LST settings, uses it directly or creates a
 * sibling SYSLST or SYSPCH file. The resolved path is stored under the dd name and set as the
 * filename, and writes are then sent line-sequentially when the FBA parameter is set or the file
 * is line sequential.
 */
package com.welbenex.ecs.vse;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.seqFile;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class VSEAssignSequentialFile extends seqFile {

	public static final String ASSGN_PRINTER_PROTOCOL = "vseprinter:VSEPRINTER";
	public static final String SYSIN_PROTOCOL = "vsesysin:SYSIN";
	private static final String TREAT_VSE_ASSIGN_AS_FBA = "treat_vse_assgn_printer_as_fba"; 
	public static final String SYSIN_ENV_PREFIX = "sysin";
	public static final String VSE_ASSGN_CARD_GLOBAL_PARAM = "vse_assgn_cards";
	public static final String VSE_ASSGN_LST_PARAM = "vse_assign_printer_lst_params";
	
	/**
	 * Shared by all instances and starting at 1, each SYSIN open takes sysinN and then increments
	 * it. Nothing in this class resets it, so the order of SYSIN opens decides which file each one
	 * gets.
	 */
	private static int sysinCounter = 1;

	private enum TypeOfFile {
		SYSIN, VSEPRINTER
	}

	private TypeOfFile type = null;

	@Override
	public boolean open(int mode) {
		isVSEAssignFile = true;
		
		// The type is resolved once and cached for later opens of the same instance.
		if (type == null)
			type = getType();
		if (TypeOfFile.SYSIN == type) {
			// When sysinN is not defined, null is stored under the dd name and used as the
			// filename.
			String actualFileName = RuntimeEnvironment.getGlobalParameter(SYSIN_ENV_PREFIX + sysinCounter);
			RuntimeEnvironment.setGlobalParameter(ddName, actualFileName);
			sysinCounter++;
			setFilename(actualFileName);
			if (LogSetup.IS_LOGGING)
				LogSetup.LOGGER.finer(MessageFormat.format(
						"SYSIN Params: The actual file for {0} is {1}", ddName,
						actualFileName));	

		} else if (TypeOfFile.VSEPRINTER == type) {

			String actualFileName = getAssgnDDCardFileLocation(ddName);
			VSEAssignType vseType = getAssignTypeFromDDName(ddName);
			// A printer with an LST parameter writes straight to the card's location; a punch, or
			// a printer without LST, gets a derived sibling file instead.
			if (vseType == VSEAssignType.PRINTER && assignHasLSTParameter(ddName) ) {
				RuntimeEnvironment.setGlobalParameter(ddName, actualFileName);
				setFilename(actualFileName);
			} else {
				try {
					createCombinedAssignedFile(actualFileName, ddName);
				} catch (IOException e) {
					if (LogSetup.IS_LOGGING) {
						LogSetup.LOGGER.finer(String.format("Cannot create file for ASSGN PRINTER :" + e.getMessage()));
					}
					// The open fails when the dd name matches neither the punch nor the printer
					// list, or when the file cannot be created.
					return false;
				}
			}
			
			// A printer file is treated as FBA only when the global parameter is set;
			// a punch file is always line sequential.
			
			if (vseType == VSEAssignType.PRINTER && RuntimeEnvironment.getGlobalParameter(TREAT_VSE_ASSIGN_AS_FBA) != null) {
				setLineSequential();
				setFormatFBA();													
			}
			if (vseType == VSEAssignType.PUNCH) {
				setLineSequential();
			}
			// Printer and punch files always open with mode 4, whatever mode the caller passed.
			return super.open(4);
		}

		// SYSIN and unrecognised types open with the caller's mode.
		return super.open(mode);
	}

	private String getAssgnDDCardFileLocation(String assignDDName) {
		String vseSysnnnPrinterDDCards = RuntimeEnvironment.getGlobalParameter(VSE_ASSGN_CARD_GLOBAL_PARAM);
		// vse_assgn_cards must be set, since it is split without a null check. The first card name
		// that is a case-insensitive prefix of the dd name and has a defined location wins;
		// otherwise null is returned.
		List<String> ddCardsNames = Arrays.asList(vseSysnnnPrinterDDCards.split(","));
		for (String ddName : ddCardsNames) {
			if (assignDDName.toLowerCase().startsWith(ddName.toLowerCase())) {
				String ddNameLocation = RuntimeEnvironment.getGlobalParameter(ddName);
				if (ddNameLocation != null) {
					return ddNameLocation;
				}
			}
		}

		return null;
	}

	private boolean assignHasLSTParameter(String ddName) {
		String lstParametersAssigns = RuntimeEnvironment.getGlobalParameter(VSE_ASSGN_LST_PARAM);
		if (lstParametersAssigns == null)
			return false;
		// A case-insensitive prefix match against any comma-separated entry of the LST parameter.
		return Arrays.asList(lstParametersAssigns.split(",")).stream().anyMatch(lst -> ddName.toLowerCase().startsWith(lst.toLowerCase())) ;
	}


	private void createCombinedAssignedFile(String filepath, String ddname) throws IOException {

		VSEAssignType assignType = getAssignTypeFromDDName(ddname) ;
		if (assignType != null) {
			String fileTypeName ;
			if (assignType == VSEAssignType.PRINTER)
				fileTypeName = "SYSLST" ;
			else
				fileTypeName = "SYSPCH" ;
			
			File currentDDFile = new File(filepath);
			String extension = getExtensionByStringHandling(currentDDFile.getName()).orElse("");
			String fileName = currentDDFile.getName().replace(extension, "");
			// For "/out/JOB.SYS005.dat" the extension is ".dat", the base is "JOB.SYS005", the
			// part up to and including its last point is "JOB.", and a printer gets
			// "/out/JOB.SYSLST.dat". A base without a point gives just "SYSLST" plus the
			// extension.
			String newAssignFilePath = currentDDFile.getParent() + File.separator + fileName.substring(0, fileName.lastIndexOf(".") + 1) + fileTypeName + extension;
			File assignFile = new File(newAssignFilePath);
			if (!assignFile.exists())
				assignFile.createNewFile();
			// The absolute path is stored under the dd name and also becomes this file's filename.
			RuntimeEnvironment.setGlobalParameter(ddName, assignFile.getAbsolutePath());
			setFilename(assignFile.getAbsolutePath());
			if (LogSetup.IS_LOGGING) {
				LogSetup.LOGGER.finer(MessageFormat.format("ASSGN PRINTER Params: The actual file for {0} is {1}", ddName,
						assignFile.getAbsolutePath()));
			}
		} else {
			throw new IOException("No Printer or Punch ASSIGN found for " + ddname);
		}
	}

	public Optional<String> getExtensionByStringHandling(String filename) {
		// The extension runs from the last point and includes it, and it is empty when the name
		// has no point.
		return Optional.ofNullable(filename).filter(f -> f.contains(".")).map(f -> f.substring(filename.lastIndexOf(".")));
	}

	private VSEAssignType getAssignTypeFromDDName(String ddname) {
		String vseSysnnnPunchDDCards = RuntimeEnvironment.getGlobalParameter("vse_assgn_punch_cards");
		// Punch is checked before printer, so a dd name in both lists counts as a punch. These
		// prefix matches are case-sensitive, unlike the other lookups in this class.
		if (vseSysnnnPunchDDCards != null && Arrays.asList(vseSysnnnPunchDDCards.split(",")).stream().anyMatch(s -> ddname.startsWith(s)))
			return VSEAssignType.PUNCH;

		String vseSysnnnPrinterDDCards = RuntimeEnvironment.getGlobalParameter("vse_assgn_printer_cards");
		if (vseSysnnnPrinterDDCards != null && Arrays.asList(vseSysnnnPrinterDDCards.split(",")).stream().anyMatch(s -> ddname.startsWith(s)))
			return VSEAssignType.PRINTER;

		return null;
	}


	private enum VSEAssignType {
		PRINTER, PUNCH
	}


	@Override
	public boolean write(Variable data, int mode, Numeric timeout,
			boolean printSequential) {
		// The caller's printSequential is used only when the FBA parameter is absent and the file
		// is not line sequential; in every other case true is passed.
		if (RuntimeEnvironment.getGlobalParameter(TREAT_VSE_ASSIGN_AS_FBA) == null && !lineSequential)
			return super.write(data, mode, timeout, printSequential);
		else // Always treated as special case for spool file: it needs to be line sequential
			return super.write(data, mode, timeout, true);
	}


	private TypeOfFile getType() {
		try {
			// Only an inherited filename of exactly "SYSIN" or "VSEPRINTER" gives a type; any
			// other name, or a null one, gives null, and open then falls through to the plain
			// inherited open.
			return TypeOfFile.valueOf(file.getFilename());
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}

}
