/*
 * Answers program-information queries. Parameter 0 selects the function: 0 for the parent context,
 * 1 for an ancestor named in the return buffer, 2 for an ancestor found by handle. Parameter 1 is
 * a block overlaid by five 4-byte fields whose flags word selects what is filled: bit 0 the
 * handle, bit 1 the name, bit 2 a null terminator instead of a space, bit 3 the attributes.
 * Results go straight into caller storage, and status is returned, set to 500 for an unknown
 * handle or 1013 for a name that does not fit.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.BinaryRev;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;

import java.math.BigInteger;

/**
 * Status and the name terminator are fields, so assignReturnBuffer can update them while call
 * runs; each call starts them afresh.
 */
public class CBL_GET_PROGRAM_INFO implements ICallTarget2 {
	Numeric status = new Numeric(0);
	char nameTerminator = ' ';

	Variable returnBuffer;
	Variable returnBufferLength;

	@Override
	public Object call(IProgramEnvironment programEnvironment, boolean[] byReference, Object[] params) throws Throwable {
		status = new Numeric(0);
		nameTerminator = ' ';
		Context ctx = (Context) programEnvironment;
		Context parentContext = ctx.getParent();

		Variable function = (Variable) params[0];
		Variable paramBlock = (Variable) params[1]; // used to map the rest of these variables on call
		returnBuffer = (Variable) params[2];
		returnBufferLength = (Variable) params[3];

		// declare paramBlock members
		Variable gpiSize;
		Variable gpiFlagsVariable;
		Variable gpiAttrs;
		// With MF data types, the three numeric fields use BinaryRev; the two pointer fields are
		// DataPointer either way.
		if (Variable.isDataTypeMF()) {
			gpiSize = new BinaryRev();
			gpiFlagsVariable = new BinaryRev();
			gpiAttrs = new BinaryRev();
		}
		else {
			gpiSize = new Variable();
			gpiFlagsVariable = new Variable();
			gpiAttrs = new Variable();
		}
		// The fields sit back to back over paramBlock's memory: size at offset 0, flags at 4,
		// handle at 8, prog id at 12 and attrs at 16. Size and prog id are only declared, which
		// puts the later fields at the right offsets.
		gpiSize.declare(new Variable(paramBlock.getMemory(), paramBlock.getAddress(), 4));
		gpiFlagsVariable.declare(new Variable(paramBlock.getMemory(), gpiSize.getAddress() + gpiSize.length(), 4));
		DataPointer gpiHandle = new DataPointer();
		gpiHandle.declare(new Variable(paramBlock.getMemory(), gpiFlagsVariable.getAddress() + gpiFlagsVariable.length(), 4));
		Variable gpiProgId = new DataPointer();
		gpiProgId.declare(new Variable(paramBlock.getMemory(), gpiHandle.getAddress() + gpiHandle.length(), 4));
		gpiAttrs.declare(new Variable(paramBlock.getMemory(), gpiProgId.getAddress() + gpiProgId.length(), 4));

		// For example, flags 0x0B set bits 0, 1 and 3 (handle, name, attributes) with a space
		// terminator.
		BigInteger gpiFlags = gpiFlagsVariable.toBigInteger();

		if (gpiFlags.testBit(2)) {
			nameTerminator = 0;
		}

		switch (function.toInt()) {
			// this program
			case 0:
				if (gpiFlags.testBit(0)) {
					gpiHandle.setPointerToAddress(parentContext.getHandleVariable());
				} else {
					gpiHandle.init();
				}
				if (gpiFlags.testBit(1)) {
					assignReturnBuffer(parentContext.getProgramName());
				} else {
					returnBuffer.init();
					returnBufferLength.fromInt(0);
				}
				if (gpiFlags.testBit(3)) {
					assignProgramAttributes(parentContext);
				} else {
					gpiAttrs.init();
				}
				break;
			// named program
			case 1:
				// The lookup name is the first returnBufferLength characters of the return buffer;
				// function 1 does not write the name back.
				Context namedProgram = Context.getAncestorFromName(parentContext, returnBuffer.getString().substring(0, returnBufferLength.toInt()));

				if (gpiFlags.testBit(0)) {
					gpiHandle.setPointerToAddress(namedProgram.getHandleVariable());
				} else {
					gpiHandle.init();
				}
				if (gpiFlags.testBit(3)) {
					assignProgramAttributes(namedProgram);
				} else {
					gpiAttrs.init();
				}
				break;
			// by handle
			case 2:
				// gpiHandleVar takes the handle passed in gpiHandle, and its integer value is
				// searched as a hash among the parent context's ancestors.
				Numeric gpiHandleVar = new Numeric(parentContext.getHandleVariable());

				gpiHandleVar.setAddressToPointer(gpiHandle);

				Context callingProgram = Context.getAncestorFromHash(parentContext, gpiHandleVar.toInt());

				// When no ancestor matches, the outputs are left untouched.
				if (callingProgram == null) {
					status.fromInt(500);
				} else {
					if (gpiFlags.testBit(1))
						assignReturnBuffer(callingProgram.getProgramName());

					else {
						returnBuffer.init();
						returnBufferLength.fromInt(0);
					}
					if (gpiFlags.testBit(3))
						assignProgramAttributes(callingProgram);

					else
						gpiAttrs.init();
					
				}
				break;
		}
		return status;
	}

	/* helper functions */
	private void assignReturnBuffer(String programName) {
		// add in the nameTerminator (space, or null if that flag was specified in gpi-flags)
		String progName = programName.concat(new String(new char[] { nameTerminator }));

		// The length is written even when the name does not fit, which tells the caller the size
		// needed. For example, "PROGA" plus its terminator is 6; with a 4-byte buffer, status
		// becomes 1013 and the buffer keeps its old content.
		returnBufferLength.fromInt(progName.length());
		if (progName.length() > returnBuffer.length()) {
			status.fromInt(1013);
		} else {
			returnBuffer.fromText(progName);
		}
	}

	private void assignProgramAttributes(Context parentContext) {
		// program attributes are not populated
	}
}
