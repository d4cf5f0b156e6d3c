package com.welbenex.ecs.exec;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * A POINTER item: 4 bytes holding an address. Each Memory whose address is taken gets a range of
 * its own in one run-unit-wide address space, so an address copied as bytes still finds the
 * storage it points at. 0 is NULL.
 */
public class DataPointer extends Variable {

	private static final long serialVersionUID = 1L;

	private static final Map<Memory, Integer> bases = new WeakHashMap<>();
	private static final TreeMap<Integer, WeakReference<Memory>> memories = new TreeMap<>();
	private static int nextBase = 0x1000;
	/** Storage of CBL_ALLOC_MEM by its address, held until CBL_FREE_MEM releases it. */
	private static final Map<Integer, Memory> allocated = new HashMap<>();

	public DataPointer() {
		itemSize = 4;
	}

	/** INITIALIZE: the pointer is set to NULL. */
	@Override
	public void init() {
		store(this, 0);
	}

	/** SET pointer TO ADDRESS OF target. */
	public void setPointerToAddress(Variable target) {
		store(this, addressOf(target.getMemory(), target.getAddress()));
	}

	/** The address of the byte at offset in memory. */
	static synchronized int addressOf(Memory memory, int offset) {
		Integer base = bases.get(memory);
		if (base == null) {
			base = nextBase;
			nextBase += (memory.size() + 16) & ~15;
			bases.put(memory, base);
			memories.put(base, new WeakReference<>(memory));
		}
		return base + offset;
	}

	/** The address of new storage, held until free releases it. */
	static synchronized int allocate(Memory memory) {
		int address = addressOf(memory, 0);
		allocated.put(address, memory);
		return address;
	}

	/** CBL_FREE_MEM: releases the storage the pointer item addresses and sets the item to NULL. */
	public static synchronized void free(Variable item) {
		allocated.remove(ByteBuffer.wrap(item.getBytes()).getInt());
		store(item, 0);
	}

	/** Writes the address into the item's 4 bytes. */
	static void store(Variable item, int address) {
		item.getMemory().copy(ByteBuffer.allocate(4).putInt(address).array(), 0, item.getAddress(), 4);
	}

	/** The storage this pointer addresses, as an item of length bytes there. */
	synchronized Variable target(int length) {
		int address = ByteBuffer.wrap(getBytes()).getInt();
		Map.Entry<Integer, WeakReference<Memory>> entry = memories.floorEntry(address);
		Memory memory = entry == null ? null : entry.getValue().get();
		if (memory == null || address - entry.getKey() > memory.size()) {
			throw new IllegalStateException("pointer " + address + " addresses no storage");
		}
		return new Variable(memory, address - entry.getKey(), length);
	}
}
