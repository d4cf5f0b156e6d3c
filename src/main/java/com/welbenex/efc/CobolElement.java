/*
 * Describes one COBOL data item: its name, level number, OCCURS count, ordinal, whether it is
 * binary, signed or a REDEFINES, the name it redefines, and the names of its parent and children.
 * Items refer to one another only by name strings, so finding the parent or a child object means
 * looking the name up elsewhere. Every field can be changed through its setter.
 */
package com.welbenex.efc;

import java.util.Iterator;
import java.util.List;

public class CobolElement {
	private String name;
	private int level;
	private boolean isBinary;	// is a binary field
	private boolean isARedefine;
	private boolean isSigned;	// field is signed
	private int occurs;
	private int ord;
	private String nameOfRedef;
	private String parent;
	/**
	 * Kept as the list passed in, not a copy. addChild writes into it, so the caller sees the
	 * change, and the list has to be non-null and modifiable.
	 */
	private List<String> children;
	
	public CobolElement(String name, int level, boolean isBinary, boolean isARedefine, 
			boolean isSigned, int occurs, int ord, String nameOfRedef, String parent, List<String> children) {
		
		super();
		this.name = name;
		this.level = level;
		this.isBinary = isBinary;
		this.isARedefine = isARedefine;
		this.isSigned = isSigned;
		this.occurs = occurs;
		this.ord = ord;
		this.nameOfRedef = nameOfRedef;
		this.parent = parent;
		this.children = children;
	}	

	/**
	 * Appends without checking for duplicates. A null list gives a NullPointerException, and an
	 * unmodifiable one an UnsupportedOperationException.
	 */
	public void addChild(String child) {
		List<String> childList = this.getChildren();
		childList.add(child);
	}

	/**
	 * Linear, case-sensitive search with equals. A null name matches nothing, but a null entry in
	 * the list throws.
	 */
	public boolean isAChild(String name) {
		List<String> childList = this.getChildren();
		Iterator<String> itr = childList.iterator();
		while (itr.hasNext()) {
			if (itr.next().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isARedefine() {
		return isARedefine;
	}
	public void setARedefine(boolean isARedefine) {
		this.isARedefine = isARedefine;
	}
	public int getOccurs() {
		return occurs;
	}
	public void setOccurs(int occurs) {
		this.occurs = occurs;
	}
	public int getOrd() {
		return ord;
	}
	public void setOrd(int ord) {
		this.ord = ord;
	}
	public String getNameOfRedef() {
		return nameOfRedef;
	}
	public void setNameOfRedef(String nameOfRedef) {
		this.nameOfRedef = nameOfRedef;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<String> getChildren() {
		return children;
	}

	public void setChildren(List<String> children) {
		this.children = children;
	}

	public boolean isBinary() {
		return this.isBinary;
	}

	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
	}

	public boolean isSigned() {
		return this.isSigned;
	}

	public void setSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}
}
