// Stand-in for the maker's GUI library (thunderheadeng.gui.table.guiTable): a JTable that shows UnitDoubles, may
// allow empty (null) cells, sizes its columns and points the user at an invalid cell.
package thunderheadeng.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.ValueFields;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

public class guiTable extends JTable {
    private boolean d_nullsAllowed;

    public guiTable(TableModel model) {
        super(model);
        setDefaultRenderer(UnitDouble.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : Global.format((UnitDouble) value));
            }
        });
    }

    /** Whether a cell may be left empty. */
    public void setNullValuesAllowed(boolean allowed) { d_nullsAllowed = allowed; }

    /** Sets each column as wide as its header and cells, all together at most maxWidth pixels. */
    public void autoSizeColumns(int maxWidth) {
        int cols = getColumnCount();
        for (int c = 0; c < cols; c++) {
            TableColumn col = getColumnModel().getColumn(c);
            int w = getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(this, col.getHeaderValue(), false, false, -1, c)
                    .getPreferredSize().width;
            for (int r = 0; r < getRowCount(); r++)
                w = Math.max(w, prepareRenderer(getCellRenderer(r, c), r, c).getPreferredSize().width);
            col.setPreferredWidth(Math.min(w + 8, maxWidth / Math.max(1, cols)));
        }
    }

    /** Points at the invalid cell: selects it and/or shows msg. */
    public void flagInvalidCell(int row, int col, boolean displayUI, boolean select, String msg) {
        if (select) {
            setRowSelectionInterval(row, row);
            setColumnSelectionInterval(col, col);
        }
        if (displayUI)
            JOptionPane.showMessageDialog(this, msg, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Edits a UnitDouble cell as a number in the editor's unit (the unit's symbol may be typed after it); an
     * empty cell is null when the table allows it. Text that is no such value is refused.
     */
    public static class UnitDoubleEditor extends DefaultCellEditor {
        private final Unit<?> d_unit;
        private boolean d_nullsAllowed;

        public UnitDoubleEditor(Unit<?> unit) {
            super(new JTextField());
            d_unit = unit;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            d_nullsAllowed = table instanceof guiTable && ((guiTable) table).d_nullsAllowed;
            String text = value == null ? "" : Global.format(((UnitDouble) value).getValue(d_unit));
            JTextField fld = (JTextField) super.getTableCellEditorComponent(table, text, isSelected, row, column);
            fld.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            return fld;
        }

        @Override
        public Object getCellEditorValue() {
            return ValueFields.parse((String) super.getCellEditorValue(), d_unit);
        }

        /** Refuses text that is not a number, and an empty cell when the table needs a value. */
        @Override
        public boolean stopCellEditing() {
            try {
                if (getCellEditorValue() == null && !d_nullsAllowed)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                ((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
                return false;
            }
            return super.stopCellEditing();
        }
    }
}
