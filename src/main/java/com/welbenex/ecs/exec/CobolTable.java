/*
 * A JTable whose cells mirror a COBOL Variable. setData binds the Variable, setUsingData copies
 * each element into the cells using 1-based subscripts, and setValueAt writes an edited cell back
 * through move and then shows the Variable's reformatted display string. When row labels are
 * given, they go into a separate non-editable RowHeader table whose selection drives the parent's
 * row selection. createScrollPaneForTable places that header in the scroll pane's row-header
 * viewport. The populate accessors expose a 1-based cell cursor that is stored 0-based.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class CobolTable 
		extends JTable 
{

	/**
	 * Runs once when the class is first loaded, before any table is constructed.
	 */
	static 
	{
		LNF.setNativeLookAndFeel();
	}

	/**
	 * Single blank column title used by the one-column row header table.
	 */
	public final static String[] blankTitle={" "};
	private RowHeader mRowHeaders;
	
	//Pointer to underlying cobol data
	private Variable data;
	
	//Needed for actual scrollPane set up
	private JScrollPane scrollPane;
	
	//Fields for populate data
	private int populateColumn;
	/**
	 * Both populate fields hold 0-based indexes, and their accessors convert from and to 1-based,
	 * so setPopulateRow(3) stores 2.
	 */
	private int populateRow;
	
	//Cache the number of columns, rows
	private int cacheColumns;
	/**
	 * Sizes captured at construction are used by setUsingData: the row count is the number of row
	 * labels if given, else the table's own row count.
	 */
	private int cacheRows;

	public CobolTable(Object[][] data, Object[] cols, Object[] rows) {
		super(data, cols);

		//Set up row headers if necessary
		if (rows!=null) {
			mRowHeaders = new RowHeader(this,rows);
		}

		setCellSelectionEnabled(true);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		cacheColumns = cols.length;
		cacheRows = rows != null ? rows.length : getRowCount();
		
		//Disallow permutation of columns
		getTableHeader().setReorderingAllowed(false);
	}
	
	public void setReorderingAllowed(boolean state) {
		getTableHeader().setReorderingAllowed(state);
	}
	
	public void setData(Variable value) {
		this.data = value;
	}
	
	public RowHeader getRowHeaders() {
		return mRowHeaders;
	}

	public static Component createScrollPaneForTable(CobolTable table) {
		// Without row headers, a plain scroll pane is returned and the table's scrollPane field is
		// left unset.
		if (table.mRowHeaders != null) {
			RowHeader rowHeaders = table.getRowHeaders();
			try {
				table.scrollPane = new JScrollPane(table);
			}
			catch (Throwable t) {
				table.scrollPane = new JScrollPane(table);
			}

			JViewport view = new JViewport();
			view.add(rowHeaders);
			Dimension rd = rowHeaders.getPreferredSize();
			view.setPreferredSize(rd);
			table.scrollPane.setRowHeader(view);
			Dimension td = table.getPreferredSize();
			// The preferred size is the table plus the header width plus fixed margins, so a
			// 300x200 table with a 50-wide header gives 362x224.
			td.width += rd.width + 12;
			td.height += 24;
			table.scrollPane.setPreferredSize(td);

			return table.scrollPane;
		}
		else {
			return new JScrollPane(table);
		}
	}

	//This version of setValueAt attempts to update COBOL data
	@Override
	public void setValueAt(Object value,int row,int column) {
		try {
			// Cell indexes are 0-based and COBOL subscripts 1-based, so cell (0,0) maps to
			// subscript (1,1); any exception, including an unbound data, is swallowed and the cell
			// keeps its old value.
			Variable item = data.subscript(row+1,column+1);
			item.move(String.valueOf(value));
			value = item.toDisplayString();
			super.setValueAt(value, row, column);
			item.releaseSubscript();
		}
		catch (Throwable t) {}
	}

	public void setUsingData() {
		if (this.data==null) return;
		try {
			int cols = this.cacheColumns;
			int rows = this.cacheRows;
			int c = 0;
			int r = 0;
			Variable element = null;

			// Column by column, each value goes through setValueAt, so it is also moved back into
			// the Variable; any failure ends the loop and skips the repaint.
			for (c=0;c<cols;c++)
				for (r=0;r<rows;r++) {
					element = data.subscript(r+1,c+1);
					this.setValueAt(element.toDisplayString(),r,c);
					element.releaseSubscript();
				}

			this.repaint();
		}
		catch (Throwable t) {
		}
	}

	public int getPopulateColumn() {
		return this.populateColumn+1;
	}

	public int getPopulateRow() {
		return this.populateRow+1;
	}

	public void setPopulateColumn(int c) {
		this.populateColumn = c-1;
	}

	public void setPopulateRow(int r) {
		this.populateRow = r-1;
	}

	public void setPopulateData(String s) {
		this.setValueAt(s,this.populateRow,this.populateColumn);
		this.repaint();
	}

	public String getPopulateData() {
		try {
			// Returns "" when the cell is null or the cursor is outside the table.
			return this.getValueAt(this.populateRow,this.populateColumn).toString();
		}
		catch (Exception e) {
			return "";
		}
	}
	
	private class ButtonRenderer
			extends JButton 
			implements TableCellRenderer 
	{

		public ButtonRenderer()
		{
			//Take off the bold for the fake button
			Font myFont = this.getFont();
			// Clears only the bold bit, keeping the font name, size and other style bits.
			if ((myFont.getStyle() & Font.BOLD) != 0) {
				myFont = new Font(myFont.getName(),myFont.getStyle() & ~Font.BOLD,myFont.getSize());
				this.setFont(myFont);
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
				boolean hasFocus,int row, int column)
		{
			if (value != null)
				this.setText(value.toString());

			return this;
		}
	}
	
	//RowHeader class
	private class RowHeader
			extends JTable
			implements ListSelectionListener 
	{

		//Parent table
		private JTable mParentTable;

		public RowHeader(JTable parentTable,Object[] rows)
		{
			// The header always has one row per parent row; the loop fills min(parent rows,
			// labels), and extra rows stay empty.
			super(new Object[parentTable.getRowCount()][1],blankTitle);
			mParentTable = parentTable;
			int width;
			int maxWidth = 0;
			String s;

			Font defaultFont = getFont();
			FontMetrics fm = Utils.getFontMetrics(defaultFont);

			for (int i=0;i<mParentTable.getRowCount() && i<rows.length;i++)
			{
				setValueAt(rows[i],i,0);
				s = String.valueOf(rows[i]);
				width = fm.stringWidth(s);
				if (width>maxWidth) maxWidth = width;
			}

			ButtonRenderer rend = new ButtonRenderer();
			TableColumn col = getColumnModel().getColumn(0);
			col.setCellRenderer(rend);

			//Resize the size of the table appropriately
			Dimension dim = getPreferredSize();
			// Width is the widest label plus 40 pixels, so a 60-pixel label gives 100.
			dim.width = maxWidth + 40;
			setPreferredSize(dim);

			//Register with the selection model
			getSelectionModel().addListSelectionListener(this);
			setBackground(SystemColor.control);
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			try {
				// Replaces the parent's selection so that each selected header row selects the
				// same parent row index.
				mParentTable.clearSelection();
				int[] rows = getSelectedRows();
				for(int i = 0 ;i < rows.length; i++)
					mParentTable.addRowSelectionInterval(rows[i],rows[i]);
				this.repaint();
			}
			catch (Exception exc) {}
		}
	}
	
}
