/*
 * Opens a generation-data-group sequential file by finding the dd name in the vse_gdg_card list
 * and taking the current or next generation path from global parameters, chosen by the open mode
 * bits. It stores that path under the dd name, clears the alias-suffixed generation parameters,
 * names the file by its dd name and calls the inherited open; a write-side open also sets label 1
 * on a database-backed DCB first. When the generation type is BOTH, each read, write or rewrite
 * records its kind in currentMode, and getFile uses that to choose between the inherited file and
 * fileNext.
 */
package com.welbenex.ecs.vse;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.seqFile;
import com.welbenex.ecs.exec.smartFile;
import com.welbenex.ecs.isamsql.DCB;
import com.welbenex.ecs.isamsql.DCBDB;
import com.welbenex.ecs.isamsql.DCBFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VSEGDGSequentialFile extends seqFile {

	public static final String ASSGN_GDG_PROTOCOL = "vsegdg:VSEGDG";
	public static final String CURRENT_GDG_GEN = "vse_gdg_card_current_gdg";
	public static final String NEXT_GDG_GEN = "vse_gdg_card_next_gdg";
	public static final String GDG_GLOBAL_PARAM = "vse_gdg_card";

	private enum GDGGenerationType {
		CURRENT, NEXT, BOTH
	}

	/**
	 * Separate file that getFile returns for writes when the generation type is BOTH.
	 */
	smartFile fileNext = new smartFile();

	GDGGenerationType genType;
	Mode currentMode;

	private enum Mode {
		READ, REWRITE, WRITE
	}

	public boolean open(int mode) {
		String absolutePath = null;
		// Bits 1 and 2 together, or bit 1 alone, read the current generation; bit 2 or bit 4 alone
		// writes the next one. With none of these bits set the path stays null and genType and
		// currentMode keep their earlier values.
		if ((mode & 1) != 0 && (mode & 2) != 0) {
			absolutePath = hasAssignedVSESpecificDD(CURRENT_GDG_GEN);
			genType = GDGGenerationType.CURRENT;
			currentMode = Mode.READ;
		} else if ((mode & 1) != 0) {
			absolutePath = hasAssignedVSESpecificDD(CURRENT_GDG_GEN);
			genType = GDGGenerationType.CURRENT;
			currentMode = Mode.READ;
		} else if ((mode & 2) != 0) {
			absolutePath = hasAssignedVSESpecificDD(NEXT_GDG_GEN);
			// The next-generation path must resolve here, because the path is passed straight to
			// new File.
			changeModifiedTime(absolutePath);
			genType = GDGGenerationType.NEXT;
			currentMode = Mode.WRITE;
		} else if ((mode & 4) != 0) {
			absolutePath = hasAssignedVSESpecificDD(NEXT_GDG_GEN);
			changeModifiedTime(absolutePath);
			genType = GDGGenerationType.NEXT;
			currentMode = Mode.WRITE;
		}

		RuntimeEnvironment.setGlobalParameter(ddName, absolutePath);

		resetResolvedAliasParameters();
		// The file is named by the dd name, whose global parameter now holds the chosen generation
		// path.
		setFilename(ddName);
		return super.open(mode);
	}

	private void resetResolvedAliasParameters() {
		// For "PAYROLL_MASTER" the split on "_" or "-" gives alias "MASTER", which clears
		// vse_gdg_card_current_gdgMASTER and vse_gdg_card_next_gdgMASTER. A dd name with neither
		// separator clears nothing. When a card name equals the alias, these are the keys
		// hasAssignedVSESpecificDD reads.
		String[] splits = ddName.split("[_-]") ;
		String resolvedAlias = null ;
		if(splits.length >1) {
			resolvedAlias = splits[splits.length-1] ;
		}

		if(resolvedAlias != null) {
			RuntimeEnvironment.setGlobalParameter(CURRENT_GDG_GEN+resolvedAlias, null);
			RuntimeEnvironment.setGlobalParameter(NEXT_GDG_GEN+resolvedAlias, null);
		}
	}

	private void changeModifiedTime(String path) {
		File fileName = new File(path);
		DCB dcb = DCBFactory.getInstance(fileName.getName(), fileName.getAbsolutePath());
		// Only a DCBDB is loaded, given label 1 and saved; any other DCB kind is left untouched.
		if (dcb instanceof DCBDB) {
			dcb.loadDCB(true);
			dcb.setLabel(1);
			dcb.saveDCB();
		}
	}

	private String hasAssignedVSESpecificDD(String gdgGenerationParam) {
		String vseDDCards = RuntimeEnvironment.getGlobalParameter(GDG_GLOBAL_PARAM);
		// vse_gdg_card must be set, since it is split without a null check. The first card name
		// that is a case-insensitive prefix or suffix of the dd name picks the parameter, and its
		// value may itself be null.
		List<String> ddCardsNames = Arrays.asList(vseDDCards.split(","));
		for (String gdgName : ddCardsNames) {
			if (ddName.toLowerCase().startsWith(gdgName.toLowerCase()) || ddName.toLowerCase().endsWith(gdgName.toLowerCase()))
				return RuntimeEnvironment.getGlobalParameter(gdgGenerationParam + gdgName);
		}
		return null;
	}

	public int read(byte[] data) {
		// Each read overload marks the mode as READ only when the generation type is BOTH, so
		// getFile returns the inherited file.
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.READ;
		return super.read(data);
	}

	public boolean read(Variable data, int mode) {
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.READ;
		return super.read(data, mode);
	}

	public boolean read(Variable data) {
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.READ;
		return super.read(data);
	}

	public boolean read(Variable data, int mode, Numeric timeout) {
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.READ;
		return super.read(data, mode, timeout);
	}

	public boolean write(Variable data, boolean printSequential) {
		// Writes mark WRITE for BOTH, so getFile returns fileNext for them.
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.WRITE;
		return super.write(data, printSequential);
	}

	public boolean write(Variable data, int mode, Numeric timeout, boolean printSequential) {
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.WRITE;
		return super.write(data, mode, timeout, printSequential);
	}

	public boolean rewrite(Variable data, boolean printSequential) {
		// Rewrites mark REWRITE for BOTH, which getFile routes to the inherited file just as it
		// does reads.
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.REWRITE;
		return super.rewrite(data, printSequential);
	}

	public boolean rewrite(Variable data, int mode, Numeric timeout, boolean printSequential) {
		if (GDGGenerationType.BOTH == genType)
			currentMode = Mode.REWRITE;
		return super.rewrite(data, mode, timeout, printSequential);
	}

	protected smartFile getFile() {
		// For BOTH, only a WRITE mode selects fileNext; READ, REWRITE or an unset mode fall back
		// to the inherited file, as do all other generation types.
		if (genType == GDGGenerationType.BOTH) {
			if (Mode.READ == currentMode || Mode.REWRITE == currentMode)
				return super.getFile();
			else if (Mode.WRITE == currentMode)
				return fileNext;
		} else {
			return super.getFile();
		}
		return super.getFile();

	}
}
