/*
 * Lays its working storage out field after field on one 1000-byte memory and maps each paragraph
 * number to one CALL by name, passing every item by reference through the runtime context. A test
 * fills the fields, calls run with a paragraph constant, then reads RETURN-CODE and the fields the
 * routine changed. FileRoutinesTest calls setup before running any paragraph.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.BinaryRev;
import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.UnbufferedSpaceClearedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.util.Arrays;

/**
 * A test program, in the form the compiler gives, whose paragraphs each CALL one file, directory
 * or memory routine by name on its own working-storage fields (COMP-X items are Binary).
 */
public class FILEPGM extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	/**
	 * Paragraph numbers for perform; a number not listed falls through the switch and calls
	 * nothing.
	 */
	public static final int CREATE = 1, OPEN = 2, READ = 3, WRITE = 4, FLUSH = 5, CLOSE = 6;
	public static final int BPX_OPEN = 10, BPX_READ = 11, BPX_WRITE = 12, BPX_CLOSE = 13, BPX_ACCESS = 14;
	public static final int ALLOC = 20, FREE = 21, ALLOC_SHORT = 22;
	public static final int COPY = 30, RENAME_FILE = 31, RENAME = 32, DELETE_FILE = 33, CREATE_DIR = 34, DELETE_DIR = 35,
			CHANGE_DIR = 36, READ_DIR = 37, SPLIT = 38, JOIN = 39, LOCATE = 40, CHECK = 41, CHECK_REV = 42;

	/**
	 * Declared before every field because field initializers run in textual order and field places
	 * each item on this memory.
	 */
	public Memory _memory = new UnbufferedSpaceClearedMemory(1000, "FILEPGM.Wrk");
	/**
	 * Next free offset; each field call advances it by the item's length, so the layout below ends
	 * at offset 874, within the 1000 bytes.
	 */
	private int next = 0;
	public Variable ws_name = field(new Variable(), 200, 0);
	public Variable ws_access = field(new Binary(), 1, 0);
	public Variable ws_deny = field(new Binary(), 1, 0);
	public Variable ws_device = field(new Binary(), 1, 0);
	public Variable ws_handle = field(new Binary(), 4, 0);
	public Variable ws_offset = field(new Binary(), 8, 0);
	public Variable ws_count = field(new Binary(), 4, 0);
	public Variable ws_flags = field(new Binary(), 1, 0);
	public Variable ws_buf = field(new Variable(), 10, 0);
	public Variable ws_fd = field(new Binary(), 4, SIGNED);
	public Variable ws_rv = field(new Binary(), 4, SIGNED);
	public Variable ws_rc = field(new Binary(), 4, SIGNED);
	public Variable ws_len = field(new Binary(), 4, SIGNED);
	/**
	 * One field passed for each BPX argument the tests do not inspect; the same 4 bytes go into
	 * several slots of one call.
	 */
	public Variable ws_other = field(new Binary(), 4, 0);
	public DataPointer ws_ptr = field(new DataPointer(), 4, 0);
	public DataPointer ws_ptr2 = field(new DataPointer(), 4, 0);
	public Variable ws_line = field(new Variable(), 20, 0);
	public Variable ws_name2 = field(new Variable(), 200, 0);
	public Variable ws_sjp = field(new Variable(), 24, 0);
	public Variable ws_path = field(new Variable(), 50, 0);
	public Variable ws_base = field(new Variable(), 20, 0);
	public Variable ws_ext = field(new Variable(), 10, 0);
	public Variable ws_actual = field(new Variable(), 258, 0);
	public Variable ws_exit = field(new Binary(), 1, 0);
	public Variable ws_pathflag = field(new Binary(), 1, 0);
	public Variable ws_size = field(new Binary(), 8, 0);
	public Variable ws_stamp = field(new Variable(), 8, 0);
	/**
	 * A 16-byte group declared at ws_size's address with ws_size as its first item, covering
	 * ws_size and ws_stamp; it is not placed through field, so next does not move.
	 */
	public Variable ws_details = new Variable().declare(_memory, ws_size.getAddress(), 16, "WS-DETAILS", null, null, null,
			ws_size, null, 0);
	/**
	 * BinaryRev holds the size with its bytes reversed, so CHECK_REV runs the same routine against
	 * the other byte order.
	 */
	public Variable ws_size_rev = field(new BinaryRev(), 8, 0);
	public Variable ws_stamp_rev = field(new Variable(), 8, 0);
	public Variable ws_details_rev = new Variable().declare(_memory, ws_size_rev.getAddress(), 16, "WS-DETAILS-REV", null,
			null, null, ws_size_rev, null, 0);
	/** LINKAGE SECTION items, placed by SET ADDRESS. */
	public Variable ls_area = new Variable().declare(new Memory(10), 0, 10, "LS-AREA", null, null, null, null, null, 0);
	/**
	 * Both LINKAGE items start on their own 10-byte memories and see shared storage only after
	 * ALLOC points them through ws_ptr and its copy.
	 */
	public Variable ls_area2 = new Variable().declare(new Memory(10), 0, 10, "LS-AREA2", null, null, null, null, null, 0);

	/**
	 * Places the item at the next free offset under the name WS-<offset>, so ws_access becomes
	 * WS-200, then advances next by its length.
	 */
	private <T extends Variable> T field(T item, int length, int flags) {
		item.declare(_memory, next, length, "WS-" + next, null, null, null, null, null, flags);
		next += length;
		return item;
	}

	static final int SIGNED = Numeric.SIGNED;

	/**
	 * Every argument, including boxed int literals such as the size 10, is marked BY REFERENCE.
	 */
	private void call(String name, Object... using) {
		boolean[] byRef = new boolean[using.length];
		Arrays.fill(byRef, true);
		_context.call(name, byRef, using);
	}

	@Override
	public void perform(int entryNumber, int endNumber) {
		switch (entryNumber) {
		case CREATE:
			call("CBL_CREATE_FILE", ws_name, ws_access, ws_deny, ws_device, ws_handle);
			break;
		case OPEN:
			call("CBL_OPEN_FILE", ws_name, ws_access, ws_deny, ws_device, ws_handle);
			break;
		case READ:
			call("CBL_READ_FILE", ws_handle, ws_offset, ws_count, ws_flags, ws_buf);
			break;
		case WRITE:
			call("CBL_WRITE_FILE", ws_handle, ws_offset, ws_count, ws_flags, ws_buf);
			break;
		case FLUSH:
			call("CBL_FLUSH_FILE", ws_handle);
			break;
		case CLOSE:
			call("CBL_CLOSE_FILE", ws_handle);
			break;
		case BPX_OPEN:
			call("BPX1OPN", ws_other, ws_name, ws_other, ws_other, ws_fd, ws_rc, ws_other);
			break;
		case BPX_READ:
			// The read and write routines take a pointer to the buffer, so ws_ptr is aimed at
			// ws_line first.
			ws_ptr.setPointerToAddress(ws_line);
			call("BPX1RED", ws_fd, ws_ptr, ws_other, ws_len, ws_rv, ws_rc, ws_other);
			break;
		case BPX_WRITE:
			ws_ptr.setPointerToAddress(ws_line);
			call("BPX1WRT", ws_fd, ws_ptr, ws_other, ws_len, ws_rv, ws_rc, ws_other);
			break;
		case BPX_CLOSE:
			call("BPX1CLO", ws_fd, ws_rv, ws_other, ws_other, ws_rc);
			break;
		case BPX_ACCESS:
			call("BPX1ACC", ws_other, ws_name, ws_other, ws_rc, ws_other);
			break;
		case ALLOC:
			// Allocates 10 bytes, points ls_area at them, copies the pointer into ws_ptr2 and
			// points ls_area2 through the copy, so both items share the one block.
			call("CBL_ALLOC_MEM", ws_ptr, 10, 0);
			ls_area.setAddressToPointer(ws_ptr);
			ws_ptr2.move(ws_ptr);
			ls_area2.setAddressToPointer(ws_ptr2);
			break;
		case FREE:
			call("CBL_FREE_MEM", ws_ptr);
			break;
		case ALLOC_SHORT:
			call("CBL_ALLOC_MEM", ws_ptr, 10);
			break;
		case COPY:
			call("CBL_COPY_FILE", ws_name, ws_name2);
			break;
		case RENAME_FILE:
			call("CBL_RENAME_FILE", ws_name, ws_name2);
			break;
		case RENAME:
			call("RENAME", ws_name, ws_name2, ws_rc);
			break;
		case DELETE_FILE:
			call("CBL_DELETE_FILE", ws_name);
			break;
		case CREATE_DIR:
			call("CBL_CREATE_DIR", ws_name);
			break;
		case DELETE_DIR:
			call("CBL_DELETE_DIR", ws_name);
			break;
		case CHANGE_DIR:
			call("CBL_CHANGE_DIR", ws_name);
			break;
		case READ_DIR:
			call("CBL_READ_DIR", ws_name, ws_len);
			break;
		case SPLIT:
			call("CBL_SPLIT_FILENAME", ws_sjp, ws_name);
			break;
		case JOIN:
			call("CBL_JOIN_FILENAME", ws_sjp, ws_name, ws_path, ws_base, ws_ext);
			break;
		// CHECK and CHECK_REV call the same routine; only the byte order of the size item in the
		// group differs.
		case CHECK:
			call("CBL_CHECK_FILE_EXIST", ws_name, ws_details);
			break;
		case CHECK_REV:
			call("CBL_CHECK_FILE_EXIST", ws_name, ws_details_rev);
			break;
		case LOCATE:
			call("CBL_LOCATE_FILE", ws_name, ws_flags, ws_actual, ws_exit, ws_pathflag);
			break;
		}
	}

	/** Runs one paragraph and answers RETURN-CODE. */
	public int run(int paragraph) {
		perform(paragraph);
		return _context.getReturnCode().toInt();
	}

	@Override
	public void call(parameterList param) {
		call();
	}
}
