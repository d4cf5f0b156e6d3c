/*
 * Wraps the given GFXHandler in a new JFCPanel container.
 */
package com.welbenex.term;

import java.awt.Container;

class GFXHandlerJFC {

	public Container createPanel(GFXHandler term) {
		return new JFCPanel(term);
	}
}
