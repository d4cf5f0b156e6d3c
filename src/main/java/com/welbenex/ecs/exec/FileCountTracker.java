/*
 * Pairs one file handle, of one of three kinds, with a use count that starts at 1 and the thread
 * that created it. Count changes and reads are synchronized on the instance, and the two handle
 * fields not set by the chosen constructor stay null.
 */
package com.welbenex.ecs.exec;

import java.io.RandomAccessFile;

public class FileCountTracker {

	private RandomAccessFile raf = null;

	private Object Xraf = null;

	private idxFile indexFile = null;

	private int count = 0;

	private Thread thread;

	public FileCountTracker(RandomAccessFile raf) {
		this.raf = raf;
		count = 1;
		thread = Thread.currentThread();
	}

	public FileCountTracker(Object Xraf) {
		this.Xraf = Xraf;
		count = 1;
		thread = Thread.currentThread();
	}

	public FileCountTracker(idxFile file) {
		indexFile = file;
		count = 1;
		thread = Thread.currentThread();
	}

	/**
	 * Returns true only when the count has just gone from 0 to 1.
	 */
	public final synchronized boolean incCount() {

		count++;
		return count == 1;
	}

	public final synchronized boolean decCount() {

		count--;
		return count == 0;
	}

	public final synchronized int getCount() {
		return count;
	}

	public final RandomAccessFile getRandomAccessFile() {
		return raf;
	}

	public final Object getXRandomAccessFile() {
		return Xraf;
	}

	public final idxFile getIdxFile() {
		return indexFile;
	}

	public final Thread getThread() {
		return thread;
	}
}
