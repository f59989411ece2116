package com.velronia.commons.util.logging.perfmon;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The grid of the performance monitor, one row a step. Column 1 is the elapsed time, which the
 * monitor fills in when the step ends; the last column, hidden, holds the row's GridRowEntry.
 */
public class LogTable extends JTable {

	private static final String[] COLUMNS = { "Step", "Elapsed (ms)", "Thread", "Source", "Stack", "" };

	private DefaultTableModel model;

	public LogTable() {
		model = new DefaultTableModel(COLUMNS, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The monitor reads the record by its column index, so the columns keep their places.
		getTableHeader().setReorderingAllowed(false);
		TableColumn recordColumn = getColumnModel().getColumn(5);
		recordColumn.setMinWidth(0);
		recordColumn.setMaxWidth(0);
		recordColumn.setPreferredWidth(0);
	}

	/**
	 * @return the index of the new row
	 */
	public int addRow(GridRowEntry entry) {
		long elapsed = entry.getElapsedTime();
		model.addRow(new Object[] { entry.getName(), elapsed < 0L ? "" : "" + elapsed, entry.getThreadName(),
				entry.getSourceIP(), "" + entry.getStackNumber(), entry });
		return model.getRowCount() - 1;
	}

	public void clear() {
		model.setRowCount(0);
	}
}
