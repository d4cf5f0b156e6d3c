package com.welbenex.ecs.exec;

import java.awt.Component;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JInternalFrame;

/**
 * The object of a HANDLE item: a window, a control or a thread of the run unit. A handle made
 * with a number can be found again by that number (getComponent(int)) until it is destroyed.
 */
public class Handle {

	private static final Map<Integer, Handle> handles = new ConcurrentHashMap<>();

	protected int handleNumber;
	private Object object;

	public Handle() {
	}

	public Handle(int handle) {
		this(handle, true);
	}

	/** With register false the handle keeps its number but is not found by it. */
	public Handle(int handle, boolean register) {
		handleNumber = handle;
		if (register) {
			handles.put(handle, this);
		}
	}

	public int getHandleNumber() {
		return handleNumber;
	}

	/** Binds the handle to its object: a component, or the ThreadQueue it names. */
	public void set(Object object) {
		this.object = object;
	}

	/** The component bound to the handle, or null; nothing is made for it. */
	public Component getComponentNoCreate() {
		return object instanceof Component ? (Component) object : null;
	}

	public Component getComponent() {
		return getComponentNoCreate();
	}

	/** The component of the handle with this number, or null. */
	public static Component getComponent(int handle) {
		Handle found = handles.get(handle);
		return found == null ? null : found.getComponent();
	}

	/** Closes the window bound to the handle and forgets its number. */
	public void destroy() {
		handles.remove(handleNumber, this);
		if (object instanceof Window) {
			((Window) object).dispose();
		} else if (object instanceof JInternalFrame) {
			((JInternalFrame) object).dispose();
		}
	}
}
