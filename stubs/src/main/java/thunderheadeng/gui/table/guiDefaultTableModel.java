// Stand-in for the maker's GUI library (thunderheadeng.gui.table.guiDefaultTableModel): a DefaultTableModel with
// typed columns that grows when a value is set below its last row.
package thunderheadeng.gui.table;

import javax.swing.table.DefaultTableModel;

public class guiDefaultTableModel extends DefaultTableModel {
    private final Class<?>[] d_types;

    public guiDefaultTableModel(String[] names, Class<?>[] types) {
        super(names, 0);
        d_types = types;
    }

    @Override public Class<?> getColumnClass(int col) { return d_types[col]; }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row >= getRowCount())
            setRowCount(row + 1);
        super.setValueAt(value, row, col);
    }
}
