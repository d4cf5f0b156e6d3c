/*
 * Builds a two-column BatchTree with a top item and a child, then checks the parent links, the
 * child list, and that a third text, past the two columns, reads back empty.
 */
package com.welbenex.ecs.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BatchTreeItemTest {
	@Test
	void buildsColumnTree() {
		BatchTree tree = new BatchTree(2);
		BatchTreeItem top = new BatchTreeItem(tree);
		BatchTreeItem child = new BatchTreeItem(top);
		child.setText(new String[] { "JOB1", "OK", "extra" });
		assertSame(top, tree._children.get(0));
		assertNull(top.getParentItem());
		assertSame(top, child.getParentItem());
		assertArrayEquals(new BatchTreeItem[] { child }, top.getItems());
		assertEquals("OK", child.getText(1));
		assertEquals("", child.getText(2));
	}
}
