/*
 * Edits a piecewise linear function as a two-column table of x and y values next to a graph that
 * plots the stored value in red and the table's current valid contents in blue. Each table model
 * event runs two listeners: one revalidates the rows and replaces the blue series, the other
 * pushes the edit through updateValue unless loadValue holds d_valLock. One button per predefined
 * profile replaces the table contents after a confirmation. saveValue and validateData both read
 * the model directly, keep only rows with both cells filled, and treat x as the key.
 */
package merlin.gui.value;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.property.Function1dProp;
import merlin.data.value.IFunction1d;
import merlin.data.value.PiecewiseFunction1d;
import merlin.unitsystem.UnitSystem;
import merlin.util.MerlinUtil;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.Graph;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LWSeries;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.table.guiDefaultTableModel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

public class PiecewiseFunction1dEditor extends AValEditor<PiecewiseFunction1d> {
    /**
     * Supplies column titles, unit types, per-column filters and the predefined profiles used for
     * the buttons.
     */
    private final Function1dProp    d_prop;
    private final guiTable          d_table;
    private final Graph             d_graph;
    /**
     * Red series for the first non-null value loaded; it is created once and kept for later loads.
     */
    private LWSeries                d_loadedSeries;
    /**
     * Single permit held by loadValue while it rewrites the table, so the listener's tryAcquire
     * fails and the rewrite is not sent back through updateValue.
     */
    private final Semaphore         d_valLock;

    public PiecewiseFunction1dEditor(final Function1dProp prop) {
        super(PiecewiseFunction1d.class);
        d_prop = prop;
        d_valLock = new Semaphore(1);

        final String[] descs = new String[] { prop.x.desc, prop.y.desc };

        final guiTableEditor editor = new guiTableEditor(
                guiTableUtil.fixedColumnTable(descs, UnitDouble.class,
                        UnitDouble.class), 30);

        d_table = editor.getTable();
        d_table.setNullValuesAllowed(true);

        final List<JButton> reset =
                new ArrayList<JButton>(prop.predef.length);
        for (final Pair<String, IFunction1d> pair : prop.predef) {
            final JButton btn = new JButton(String.format(
                    Intl.intl("Load %s profile..."), pair.v1));

            btn.addActionListener(new ActionListener() {
                @Override public void actionPerformed(final ActionEvent e) {
                    if (JOptionPane.showConfirmDialog(
                            PiecewiseFunction1dEditor.this,
                            Intl.intl("The current values will be overwritten. Do you want to continue?"),
                            Intl.intl("Reset Values?"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        // Cancel any cell edit still open so its pending text is not committed
                        // over the profile that is about to be loaded.
                        final TableCellEditor tableEditorCancel =
                                d_table.getCellEditor();

                        if (tableEditorCancel != null) {
                            tableEditorCancel.cancelCellEditing();
                        }

                        // The profile is converted using the unit of the x unit type from
                        // UnitSystem.getType rather than the display unit used by the column
                        // editors.
                        setValue(pair.v2.toPiecewise(UnitSystem.getType(
                                prop.x.unitType, false).getUnit()));
                    }
                }
            });

            reset.add(btn);
        }

        final UnitSystem us = MerlinApp.getApp().getUnitSystem();
        final Unit<?> xUnit = us.getUnit(prop.x.unitType);
        final Unit<?> yUnit = us.getUnit(prop.y.unitType);

        // Both columns get unit-aware editors in the application's current unit system, so typed
        // values carry that system's units.
        d_table.getColumnModel().getColumn(0)
                .setCellEditor(new guiTable.UnitDoubleEditor(xUnit));

        d_table.getColumnModel().getColumn(1)
                .setCellEditor(new guiTable.UnitDoubleEditor(yUnit));

        d_table.autoSizeColumns(700);

        d_table.getColumnModel().getColumn(0).setPreferredWidth(100);
        d_table.getColumnModel().getColumn(1).setPreferredWidth(100);

        // The viewport is at least 300 pixels tall even when the table's own preferred height is
        // smaller.
        d_table.setPreferredScrollableViewportSize(new Dimension(
                d_table.getPreferredSize().width, Math.max(300, d_table
                        .getPreferredSize().height)));

        d_graph = new Graph();
        d_graph.setTitle(prop.desc);
        d_graph.setAutoRangeX(true);
        d_graph.setAutoRangeY(true);
        d_graph.setLegendVisible(true);
        // An empty unit string leaves the axis title as the bare description, otherwise it reads
        // as "desc (unit)".
        d_graph.setXTitle(xUnit.toString().isEmpty() ? prop.x.desc : String
                .format("%s (%s)", prop.x.desc, xUnit.toString()));
        d_graph.setYTitle(yUnit.toString().isEmpty() ? prop.y.desc : String
                .format("%s (%s)", prop.y.desc, yUnit.toString()));

        final guiPanel graphPanel = new guiPanel();
        graphPanel.add(d_graph, BorderLayout.CENTER);
        graphPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        // The graph asks for one and a half times the table editor's width, with a nominal height
        // of 1 so the grid layout sets the height.
        graphPanel.setPreferredSize(new Dimension(
                editor.getPreferredSize().width * 3 / 2, 1));

        // this has to be an array so it can be read/set in lambda
        final LWSeries[] newSeries = new LWSeries[] { null };

        d_table.getModel().addTableModelListener(e -> {
            // Only a table that passes validation is plotted, so the blue series always has at
            // least two distinct x values and disappears from view only when replaced.
            if (validateData(false, false)) {
                final PiecewiseFunction1d func = saveValue();

                removeSeries(newSeries[0]);
                newSeries[0] =
                        toSeries(prop, func, Intl.intl("New Values"), Color.BLUE);
                addSeries(newSeries[0]);
            }
        });
        d_table.getModel().addTableModelListener(e -> {
            // When loadValue holds the permit the change came from loading, so it is skipped;
            // otherwise the permit is taken for the call so nested model events skip it too.
            if (d_valLock.tryAcquire()) {
                updateValue();
                d_valLock.release();
            }
        });

        final GridBagHelper gbh = new GridBagHelper(this);

        gbh.addRow(editor, new double[] { 0, 1 }, new int[] { 1, 1 },
                graphPanel, new double[] { 1, 1 }, new int[] { 1, 1 });

        final guiPanel resetPanel = new guiPanel();

        final GridBagHelper resetGBH = new GridBagHelper(resetPanel);
        for (final JButton btn : reset) {
            resetGBH.addRow(btn, 1.0, 0);
        }
        resetGBH.finalizeRows();

        gbh.addRow(resetPanel, 0);
    }

    @Override
    public void add(final GridBagHelper gbh) {
        gbh.addRow(this, 1.0);
    }

    /**
     * Removes the series from the graph at once, but closes it and repaints later on the event
     * queue; null is ignored so the first call with no prior series is harmless.
     */
    private void removeSeries(final LWSeries series) {
        if (series == null)
            return;
        d_graph.removeSeries(series);
        EventQueue.invokeLater(() -> series.close());
        EventQueue.invokeLater(() -> d_graph.repaint());
    }

    /**
     * Opens the series before attaching it so the graph can read its data, then queues a repaint.
     */
    private void addSeries(final LWSeries series) {
        if (series == null)
            return;
        series.open();
        d_graph.addSeries(series);
        EventQueue.invokeLater(() -> d_graph.repaint());
    }

    /**
     * Builds a plot of the entries with two extra points beyond the ends, at a distance of a
     * million times the x span, holding the first and last y flat. For x entries 0 and 10, the
     * span is 10, the extra points sit at -10000000 and 10000010, and the reported maximum x is 10
     * + 0.1 × 10 = 11.
     */
    private static LWSeries toSeries(final Function1dProp prop,
            final PiecewiseFunction1d piece, final String label, final Color color) {
        final UnitSystem us = MerlinApp.getApp().getUnitSystem();
        final Unit<?> xUnit = us.getUnit(prop.x.unitType);
        final Unit<?> yUnit = us.getUnit(prop.y.unitType);
        final UnitDouble diff =
                piece.entries[piece.entries.length - 1].x
                        .sub(piece.entries[0].x);

        final double maxx =
                piece.entries[piece.entries.length - 1].x.get(xUnit)
                        + diff.get(xUnit) * 0.1;
        
        return new LWSeries(
                () -> IntStream.range(0, piece.entries.length + 2),
                () -> {
                    // make it appear to extend infinitely to the left and right
                    final UnitDouble eps = diff.scale(1e6);

                    // Index 0 and index length+1 are the two far points; index i in between maps
                    // to entry i-1.
                    return (i) -> ((i == 0) ? piece.entries[0].x.sub(eps)
                            : (i == piece.entries.length + 1) ? piece.entries[piece.entries.length - 1].x
                                    .add(eps) : piece.entries[i - 1].x)
                            .get(xUnit);
                },
                () -> (i) -> {
                    // make it appear to extend infinitely to the left and right
                    if (i == 0)
                        i++;
                    else if (i == piece.entries.length + 1)
                        i--;

                    return piece.entries[i - 1].y.get(yUnit);
                }, label, color, 14, 0, 1) {
            // Both minimum bounds are fixed at 0 while the maximum x is the value computed above.
            public double getMinX() {
                return 0;
            }

            @Override public double getMaxX() {
                return maxx;
            }

            public double getMinY() {
                return 0;
            }
        };
    }

    /**
     * Reads and writes the y column of a row straight through the table model.
     */
    private UnitDouble getValue(final int row) {
        return (UnitDouble) d_table.getModel().getValueAt(row, 1);
    }

    private void setValue(final int row, final UnitDouble value) {
        d_table.getModel().setValueAt(value, row, 1);
    }

    @SuppressWarnings("null")
    @Override public boolean validateData(final boolean displayUI,
            final boolean selectProblem) {
        // Runs the base checks first, then the per-cell filters, then the duplicate-x check, then
        // the two-entry minimum, returning false at the first failure.
        if (!super.validateData(displayUI, selectProblem)) {
            return false;
        }

        final guiDefaultTableModel model =
                (guiDefaultTableModel) d_table.getModel();
        final int rows = model.getRowCount();

        // The filter pass runs only when at least one column has a filter other than the shared
        // accept-all instance; empty cells are never tested.
        if (d_prop.x.filter != Filters.acceptAll(UnitDouble.class)
                || d_prop.y.filter != Filters.acceptAll(UnitDouble.class)) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < 2; c++) {
                    final UnitDouble value = (UnitDouble) model.getValueAt(r, c);
                    final Predicate<UnitDouble> f =
                            (c == 0) ? d_prop.x.filter : d_prop.y.filter;

                    // The first rejected cell ends validation; it is selected or flagged only when
                    // the caller asks for that.
                    if (value != null && !f.test(value)) {
                        if (selectProblem) {
                            d_table.setRowSelectionInterval(r, r);
                            d_table.setColumnSelectionInterval(c, c);
                        }

                        if (displayUI) {
                            final String msg =
                                    String.format(
                                            Intl.intl("Error in table at row %d, col %d:%n%s"),
                                            r + 1, c + 1, f.toString());

                            d_table.flagInvalidCell(r, c, displayUI,
                                    selectProblem, msg);
                        }
                        return false;
                    }
                }
            }
        }

        // Maps each x to its y so a repeated x is accepted when it carries the same y and rejected
        // when it carries another. Rows (1, 5) and (1, 5) pass this step but count as one entry;
        // rows (1, 5) and (1, 6) flag the second row.
        final Map<UnitDouble, UnitDouble> m = new HashMap<>();

        for (int i = 0; i < rows; i++) {
            final UnitDouble val1 = (UnitDouble) model.getValueAt(i, 0);
            final UnitDouble val2 = (UnitDouble) model.getValueAt(i, 1);

            if (val1 != null && val2 != null) {
                if (m.get(val1) == null || m.get(val1).equals(val2)) {
                    m.put(val1, val2);
                } else {
                    final String msg =
                            String.format(
                                    Intl.intl("Multiple values specified for %1$s=%2$s"),
                                    d_prop.x.desc,
                                    MerlinUtil.format(val1, d_prop.x.unitType));

                    d_table.flagInvalidCell(i, 0, displayUI, selectProblem,
                            msg);
                    return false;
                }
            }
        }

        // The count is of distinct x values among fully filled rows, not of table rows.
        if (m.size() < 2) {
            if (displayUI) {
                JOptionPane.showMessageDialog(this,
                        Intl.intl("There must be at least two entries."),
                        Intl.intl("Not Enough Entries"), JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("null")
    @Override protected void loadValue(final PiecewiseFunction1d val) {
        // If the permit is already taken the load is dropped entirely, leaving the table and graph
        // as they are.
        if (!d_valLock.tryAcquire()) {
            return;
        }

        if (d_loadedSeries == null && val != null) {
            d_loadedSeries =
                    toSeries(d_prop, val, Intl.intl("Previous Values"), Color.RED);
            addSeries(d_loadedSeries);
        }

        final guiDefaultTableModel model =
                (guiDefaultTableModel) d_table.getModel();

        // Clears rows from the last index down so each removal leaves the remaining indices
        // unchanged.
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            model.removeRow(i);
        }

        if (val != null) {
            int i = 0;
            for (final PiecewiseFunction1d.Entry entry : val.entries) {
                model.setValueAt(entry.x, i, 0);
                model.setValueAt(entry.y, i, 1);
                i++;
            }
        }
        // A freshly loaded value is not reported as a modification.
        setModified(false);
        d_valLock.release();
    }

    /**
     * Builds the result from fully filled rows only, with a later row replacing an earlier one
     * that has the same x, then sorts the entries using their natural order.
     */
    @Override protected PiecewiseFunction1d saveValue() {
        final guiDefaultTableModel model =
                (guiDefaultTableModel) d_table.getModel();
        final int rows = model.getRowCount();
        final Map<UnitDouble, UnitDouble> table = new HashMap<>();

        for (int i = 0; i < rows; i++) {
            final UnitDouble val1 = (UnitDouble) model.getValueAt(i, 0);
            final UnitDouble val2 = (UnitDouble) model.getValueAt(i, 1);

            if (val1 != null && val2 != null) {
                table.put(val1, val2);
            }
        }

        final List<PiecewiseFunction1d.Entry> entries =
                new ArrayList<>(theUtil.map(
                        table.entrySet(), x -> new PiecewiseFunction1d.Entry(
                                x.getKey(), x.getValue())));
        Collections.sort(entries);
        return new PiecewiseFunction1d(theUtil.toArray(entries,
                PiecewiseFunction1d.Entry.class));
    }
}
