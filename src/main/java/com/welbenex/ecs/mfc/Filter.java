/*
 * Holds a prefix string, carried as the filter of a zDataRequest.
 */
package com.welbenex.ecs.mfc;

public class Filter {
	public String prefix;
}
