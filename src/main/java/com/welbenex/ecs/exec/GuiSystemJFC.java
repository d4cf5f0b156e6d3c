/*
 * Builds Swing objects from short text descriptors: borders, list and combo models, editor kits,
 * layouts, table and tree models, and a container lookup. Each factory parses its own string and
 * shares no state except a cached Class for the text layout. Unmatched or bad input falls back to
 * a default or yields null.
 */
package com.welbenex.ecs.exec;

import java.awt.Container;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneLayout;
import javax.swing.ViewportLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class GuiSystemJFC {

	/**
	 * Only the first character counts, ignoring case: "Lowered" gives LOWERED, while an empty or
	 * other string gives RAISED.
	 */
	public Object getBevelBorder(String name){

		if (name.length() > 0){
			char c = name.charAt(0);
			if (c == 'r' || c == 'R'){
				return new BevelBorder(BevelBorder.RAISED);
			} else if (c == 'l' || c == 'L'){
				return new BevelBorder(BevelBorder.LOWERED);
			}
		}
		return new BevelBorder(BevelBorder.RAISED);
	}

	/**
	 * Uses the same first-letter rule as getBevelBorder.
	 */
	public Object getEtchedBorder(String name){

		if (name.length() > 0){
			char c = name.charAt(0);
			if (c == 'r' || c == 'R'){
				return new EtchedBorder(EtchedBorder.RAISED);
			} else if (c == 'l' || c == 'L'){
				return new EtchedBorder(EtchedBorder.LOWERED);
			}
		}
		return new EtchedBorder(EtchedBorder.RAISED);
	}

	/**
	 * Reads an optional justification keyword and an optional position keyword, each ending in a
	 * colon, and takes the title after the colon of whichever keyword sits later. For
	 * "CENTER:TOP:Hello", CENTER is at 0 and TOP at 7, so the colon at 10 is found and the title
	 * is "Hello". With no keyword the search starts at 0, so "X:Hi" gives "Hi" with defaults, and
	 * a string with no colon gives null.
	 */
	public Object getTitledBorder(String name){

		int justification = TitledBorder.DEFAULT_JUSTIFICATION;
		int position = TitledBorder.DEFAULT_POSITION;
		int pos_title = -1;
		int pos_position = -1;

		if ((pos_title = name.indexOf("DEFAULT_JUSTIFICATION:")) >= 0){
			justification = TitledBorder.DEFAULT_JUSTIFICATION;
		} else if ((pos_title = name.indexOf("LEFT:")) >= 0){
			justification = TitledBorder.LEFT;
		} else if ((pos_title = name.indexOf("CENTER:")) >= 0){
			justification = TitledBorder.CENTER;
		} else if ((pos_title = name.indexOf("RIGHT:")) >= 0){
			justification = TitledBorder.RIGHT;
		}

		if ((pos_position = name.indexOf("DEFAULT_POSITION:")) >= 0){
			position = TitledBorder.DEFAULT_POSITION;
		} else if ((pos_position = name.indexOf("ABOVE_BOTTOM:")) >= 0){
			position = TitledBorder.ABOVE_BOTTOM;
		} else if ((pos_position = name.indexOf("ABOVE_TOP:")) >= 0){
			position = TitledBorder.ABOVE_TOP;
		} else if ((pos_position = name.indexOf("BELOW_BOTTOM:")) >= 0){
			position = TitledBorder.BELOW_BOTTOM;
		} else if ((pos_position = name.indexOf("BELOW_TOP:")) >= 0){
			position = TitledBorder.BELOW_TOP;
		} else if ((pos_position = name.indexOf("TOP:")) >= 0){
			position = TitledBorder.TOP;
		} else if ((pos_position = name.indexOf("BOTTOM:")) >= 0){
			position = TitledBorder.BOTTOM;
		}

		if (pos_position > pos_title) pos_title = pos_position;
		pos_title = name.indexOf(':', pos_title);
		if (pos_title >= 0){
			name = name.substring(pos_title+1);
			return new TitledBorder(new EtchedBorder(), name, justification, position);
		}
		return null;
	}

	/***********************************************************************************
	 *
	 * Get imageIconName
	 *
	 ***********************************************************************************/
	public Object getImageIcon(String imageName){

		try {
			return new ImageIcon(GuiSystem.getImage(imageName));
		} catch (Throwable th){
			return null;
		}
	}

	/**
	 * Each item must end in a comma: "a,,b," yields a, an empty string and b, while text after the
	 * last comma, as c in "a,c", is not added.
	 */
	public Object getComboBoxModel(String buffer){

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();

		int pos_start = 0;
		int pos_end = -1;
		do {
			pos_end = buffer.indexOf(',', pos_end+1);
			if (pos_end >= 0){
				String str = buffer.substring(pos_start, pos_end);
				pos_start = pos_end + 1;
				model.addElement(str);
			}
		}while(pos_end >= 0);
		return model;
	}

	/**
	 * Uses the same comma-terminated split as getComboBoxModel.
	 */
	public Object getListModel(String buffer){

		DefaultListModel<String> model = new DefaultListModel<String>();
		int pos_start = 0;
		int pos_end = -1;
		do {
			pos_end = buffer.indexOf(',', pos_end+1);
			if (pos_end >= 0){
				String str = buffer.substring(pos_start, pos_end);
				pos_start = pos_end + 1;
				model.addElement(str);
			}
		}while(pos_end >= 0);
		return model;
	}

	public Object getSingleSelectionModel(String name){

		return new DefaultSingleSelectionModel();
	}

	/**
	 * Picks a kit by first letter, ignoring case: N gives null, D, S and R give the default,
	 * styled and RTF kits, and any other letter gives HTML. An empty name gives null.
	 */
	public Object getEditorKit(String name){

		if (name.length() > 0){
			char c = name.charAt(0);
			c = Character.toUpperCase(c);
			if (c == 'N'){
				return null;
			} else if (c == 'D'){
				return new DefaultEditorKit();
			} else if (c == 'S'){
				return new StyledEditorKit();
			} else if (c == 'R'){
				return new RTFEditorKit();
			} else { // HTML
				return new HTMLEditorKit();
			}
		}
		return null;
	}

	/**
	 * Ignores its argument, as do the next two factories.
	 */
	public Object getScrollPaneLayout(String name){
		return new ScrollPaneLayout();
	}

	public Object getViewportLayout(String name){
		return new ViewportLayout();
	}

	public Object getTableColumnModel(String name){
		return new DefaultTableColumnModel();
	}

	/**
	 * Accepts "rows,cols" with optional parentheses and spaces: " (3, 4) " becomes "3, 4", giving
	 * 3 rows and 4 columns. A missing comma or a non-numeric part gives null.
	 */
	public Object getTableModel(String name){

		try {
			// For (rows, columns)
			name = name.trim();
			if (name.startsWith("(")) name = name.substring(1);

			int pos_end = name.indexOf(')');
			if (pos_end >= 0)
				name = name.substring(0, pos_end);

		} catch (Exception ex){
		}

		int pos_cma = name.indexOf(',');
		if (pos_cma >= 0){
			try {
				String row = name.substring(0, pos_cma).trim();
				String col = name.substring(pos_cma+1).trim();

				int nrows = Integer.parseInt(row);
				int ncols = Integer.parseInt(col);

				return new DefaultTableModel(nrows, ncols);
			} catch (Exception ex){
				return null;
			}
		}
		return null;
	}

	private Class<?> textLayoutClass = null;

	public Object getTextLayout(String s){

		try {
			// The Class is cached only once it is found. A failed lookup throws, leaves the field
			// null and is retried on the next call, and every successful call creates a new
			// instance.
			if (textLayoutClass == null){
				textLayoutClass = Class.forName("com.synkronix.ui.TextLayout");
			}
			if (textLayoutClass == null){
				return null;
			}
			return textLayoutClass.newInstance();
		} catch (Exception ex){
		}
		return null;
	}

	public Object getTreeModel(String name){

		return new DefaultTreeModel(new DefaultMutableTreeNode(name));
	}

	public Object getTreeNode(String name){
		return new DefaultMutableTreeNode(name);
	}

	/**
	 * Maps a root pane container to its content pane and a scroll pane to its viewport. Anything
	 * else is cast directly, so null passes through and a non-Container throws ClassCastException.
	 */
	public Container container(Object o){

		if (o instanceof RootPaneContainer){
			return ((RootPaneContainer) o).getContentPane();
		}
		if (o instanceof JScrollPane){
			return ((JScrollPane) o).getViewport();
		}
		return (Container) o;
	}
}
