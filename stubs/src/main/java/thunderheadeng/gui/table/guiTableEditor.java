// Stand-in for the maker's GUI library (thunderheadeng.gui.table.guiTableEditor): a guiTable in a scroll pane with
// buttons to add and delete rows.
package thunderheadeng.gui.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import thunderheadeng.gui.guiPanel;

public class guiTableEditor extends guiPanel {
    private final guiTable d_table;

    /** @param rows the model starts with at least this many (empty) rows to type into */
    public guiTableEditor(DefaultTableModel model, int rows) {
        model.setRowCount(Math.max(rows, model.getRowCount()));
        d_table = new guiTable(model);
        add(new JScrollPane(d_table), BorderLayout.CENTER);
        JButton add = new JButton("Add Row"), del = new JButton("Delete Rows");
        add.addActionListener(e -> model.setRowCount(model.getRowCount() + 1));
        del.addActionListener(e -> {
            if (d_table.isEditing())
                d_table.getCellEditor().cancelCellEditing();
            int[] sel = d_table.getSelectedRows();
            for (int i = sel.length - 1; i >= 0; i--)
                model.removeRow(sel[i]);
        });
        guiPanel buttons = new guiPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(del);
        add(buttons, BorderLayout.SOUTH);
    }

    public guiTable getTable() { return d_table; }
}
