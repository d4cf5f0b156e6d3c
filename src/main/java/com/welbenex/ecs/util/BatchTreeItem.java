/*
 * Models one node of a tree whose items hold a fixed number of text columns, one untyped data
 * object, keyed data, a checked flag and an ordered list of children. Each constructor adds the
 * new item to its parent's child list and copies the parent's column count, which fixes the size
 * of the text array for the item's lifetime. Items created directly under a BatchTree report a
 * null parent item.
 */
package com.welbenex.ecs.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BatchTreeItem
{
	static BatchTreeItem[] EMPTY_ARRAY = {};
	private ArrayList<BatchTreeItem> _children = new ArrayList<BatchTreeItem>(2);
	private String[] _text;
	private Object _object = null;
	private Map<String, Object> _objList = 
			new HashMap<String, Object>(2);
	private boolean isChecked = false;
	private BatchTreeItem _parent;

	/**
	 * Column count copied from the parent at construction; it bounds every text index used below.
	 */
	protected int _columns = 0;
	
	public BatchTreeItem(BatchTreeItem parent)
	{
		_parent = parent;
		_parent._children.add(this);
		_columns = parent._columns;
		_text = new String[_columns];
	}

	public BatchTreeItem(BatchTree parent)
	{
		// A top-level item keeps a null parent, so getParentItem returns null for it even though
		// the tree holds it in its child list.
		_parent = null;
		parent._children.add(this);
		_columns = parent._columns;
		_text = new String[_columns];
	}
	
	public BatchTreeItem[] getItems()
	{
		// With no children the shared static EMPTY_ARRAY is returned; otherwise a new array is
		// built on each call.
		if ( _children.size() > 0 )
			return _children.toArray(
					new BatchTreeItem[_children.size()]);
		else
			return EMPTY_ARRAY;
	}
	
	public BatchTreeItem getItem(int idx)
	{
		return _children.get(idx);
	}
	
	public int getItemCount()
	{
		return _children.size();
	}
	
	public BatchTreeItem getParentItem()
	{
		return _parent;
	}

	public void setText(String text)
	{
		// Needs at least one column, since index 0 is written without a bounds check.
		_text[0] = text;
	}

	public void setText(String[] text)
	{
		int idx=0;
		// Copies at most _columns strings, for example five strings into three columns keeps the
		// first three, and columns past the input keep their old values.
		for ( String str : text )
		{
			_text[idx] = str;
			idx++;
			if ( idx >= _columns )
				break;
		}
	}

	public void setText(int idx, String text)
	{
		// An index at or past the column count is ignored; a negative index is not checked.
		if ( idx < _columns )
			_text[idx] = text;
	}
	
	public String getText()
	{
		return _text[0];
	}

	public String getText(int idx)
	{
		// Past the last column this returns an empty string, but a column inside the range that
		// was never set returns null.
		if ( idx < _columns )
			return _text[idx];
		else
			return "";
	}
	
	public void setData(Object data)
	{
		_object = data;
	}
	
	public Object getData()
	{
		return _object;
	}
	
	public void setData(String key, Object value)
	{
		_objList.put(key, value);
	}

	public Object getData(String key)
	{
		return _objList.get(key);
	}
	
	public void setChecked(boolean checked)
	{
		isChecked = checked;
	}
	
	public boolean getChecked()
	{
		return isChecked;
	}
}
