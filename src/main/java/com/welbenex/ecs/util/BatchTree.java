package com.welbenex.ecs.util;

import java.util.ArrayList;

/**
 * The root of a column-based tree of BatchTreeItems: it holds the top-level items and the
 * column count its items copy.
 */
public class BatchTree
{
	ArrayList<BatchTreeItem> _children = new ArrayList<BatchTreeItem>(2);

	protected int _columns;

	public BatchTree(int columns)
	{
		_columns = columns;
	}
}
