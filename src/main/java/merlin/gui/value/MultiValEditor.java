/*
 * Switches among several IValEditors through a combo box and a card layout, one card per Entry,
 * and exposes the selected editor's value as its own. Setting a value runs loadValue, which picks
 * the first entry whose editor type and filter accept it and moves the value listener onto that
 * editor, so edits there flow back through updateValue. Choosing a combo item converts the current
 * value with the entry's converter and lets its init confirm or refuse the switch. One semaphore
 * keeps these paths from re-entering one another.
 */
package merlin.gui.value;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import merlin.Intl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiPanel;

/** Meta-editor for IValEditors that can manage a set of different types of IValEditors. */
public class MultiValEditor<T> extends AValEditor<T> {
    private static final String TYPE_MIXED = Intl.intl("<mixed>");
    
    private final CardLayout d_cards;
    /**
     * Order matters: loadValue tests entries in insertion order, and the mixed entry, when
     * present, comes last.
     */
    private final Map<Object, Entry<T, ? extends T>> d_entries;
    private final guiComboBox<Object> d_cbType;
    private final guiPanel d_editorPanel;
    /**
     * Single-permit guard on the event thread: a path whose tryAcquire fails skips its work, so
     * events caused by this class's own selection or value changes are ignored.
     */
    private final Semaphore d_comboSelLock = new Semaphore(1);
    private final PropertyChangeListener d_valChangedListener;

    /**
     * The option whose editor carries d_valChangedListener; it is also the fallback when no entry
     * matches and the option restored when a switch is refused.
     */
    private Object d_lastOpt;

    @SafeVarargs
    public MultiValEditor(Class<T> type, Entry<T, ? extends T> ... entries) {
        this(type, Arrays.asList(entries));
    }
    
    public MultiValEditor(Class<T> type, Collection<Entry<T, ? extends T>> entriesColl) {
        super(type);
        
        d_entries = new LinkedHashMap<>(entriesColl.size());
        for (Entry<T, ? extends T> entry : entriesColl) {
            d_entries.put(entry.key, entry);
        }

        // Keys are copied before the mixed entry is added, so the combo lists only the caller's
        // entries, and mixed is shown by clearing the selection.
        List<Object> keys = new ArrayList<>(d_entries.keySet());
        
        if (entriesColl.size() > 1) {
            // Add (mixed) option
            Entry<T, T> emptyEntry = new Entry<>(TYPE_MIXED, Intl.intl("Selection is mixed."),
                    new EmptyEditor<>(type), Objects::isNull, () -> true, v -> v);
            d_entries.put(emptyEntry.key, emptyEntry);
        }

        d_cbType = new guiComboBox<>(keys);

        d_cards = new CardLayout();
        d_editorPanel = new guiPanel(d_cards);
        d_entries.values().forEach(entry -> {
            JComponent editorComp = entry.editor.getComponent();
            String entryName = entry.key.toString();
            d_editorPanel.add(editorComp, entryName);
        });

        // Skipped while loadValue or a switch holds the lock, so pushing a value into a sub-editor
        // does not echo back as an edit.
        d_valChangedListener = evt -> {
            if (d_comboSelLock.tryAcquire()) {
                updateValue();
                d_comboSelLock.release();
            }
        };
        
        d_cbType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value,
                                                          int index, boolean isSelected, boolean cellHasFocus) {
                Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Entry<T, ? extends T> entry = d_entries.get(value);
                this.setToolTipText(entry != null ? entry.tooltip : null);
                return ret;
            }
        });

        // Has no lock check, so the visible card and tooltip follow every action event from the
        // combo, and an empty selection shows the mixed card.
        d_cbType.addActionListener(evt -> {
            Object op = d_cbType.getSelectedItem();
            if (op == null) { op = TYPE_MIXED; }
            showCard(op);
        });
        
        ActionListener l = evt -> {
            // Selection changes made while the lock is held, as in loadValue or a reverted switch,
            // are not treated as user choices.
            if (!d_comboSelLock.tryAcquire()) {
                return;
            }

            Object opt = d_cbType.getSelectedItem();
            Entry entry = d_entries.get(opt);
            assert entry != null;

            SwingUtilities.invokeLater(() -> {
                if (!d_comboSelLock.tryAcquire()) {
                    return;
                }

                // If init refuses, selectOption restores the previous option, and the held lock
                // keeps that change from starting another switch.
                Object val = entry.converter.apply(MultiValEditor.this.getValue());
                entry.editor.setValue(val);
                if (entry.init.getAsBoolean()) {
                    updateValue();
                    // updateValue stores the new editor's value first, then updateListeners moves
                    // the listener and pushes that value back.
                    updateListeners(opt);
                } else {
                    selectOption(d_lastOpt);
                }

                d_comboSelLock.release();
            });
            d_comboSelLock.release();
        };

        d_lastOpt = entriesColl.size() > 1 ? TYPE_MIXED : entriesColl.iterator().next().key;
        d_cbType.addActionListener(l);

        GridBagHelper helper = new GridBagHelper(this, false);
        add(helper);
        helper.finalizeRows();

        // The value is still null here, so a null-matching entry is chosen if one exists, else
        // mixed or the single entry.
        loadValue(getValue());
    }

    @Override
    public void add(GridBagHelper helper) {
        if (d_entries.size() > 1) {
            helper.addRow(d_cbType, GridBagHelper.Fill.HORIZONTAL,
                    d_editorPanel, 1.0, new int[]{1, 2});
        } else {
            helper.addRow(d_editorPanel, 1.0, 0);
        }
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    protected T saveValue() {
        Object curKey = d_cbType.getSelectedItem();
        Entry<T, ? extends T> entry = d_entries.get(curKey);
        return entry == null ? null : entry.editor.getValue();
    }

    @Override
    protected void loadValue(T val) {
        // Returns at once during a sub-editor change or a switch, leaving the current option as it
        // is.
        if (!d_comboSelLock.tryAcquire()) {
            return;
        }

        Object opt = d_lastOpt;
        for (Map.Entry<Object, Entry<T, ? extends T>> entry : d_entries.entrySet()) {
            Entry info = entry.getValue();
            IValEditor ed = entry.getValue().editor;
            // cast accepts null, so a null value is judged by the filters alone; the constant and
            // table filters reject it, while nullable's first entry accepts it.
            if ((val == null || ed.getType().isInstance(val)) &&
                    info.filter.test(ed.getType().cast(val))) {
                opt = entry.getKey();
                break;
            }
        }

        selectOption(opt);
        if (opt.equals(TYPE_MIXED)) {
            showCard(TYPE_MIXED);
        }
        updateListeners(opt);

        d_comboSelLock.release();
    }

    private void selectOption(Object opt) {
        if (opt.equals(TYPE_MIXED)) {
            d_cbType.setSelectedIndex(-1);
        } else {
            d_cbType.setSelectedItem(opt);
        }
    }

    private void updateListeners(Object opt) {
        // The listener leaves the old editor before the value is pushed and joins the new one
        // after, so the push does not come back as an edit.
        d_entries.get(d_lastOpt).editor.removeValueListener(d_valChangedListener);

        Entry entry = d_entries.get(opt);
        entry.editor.setValue(getValue());

        entry.editor.addValueListener(d_valChangedListener);
        d_lastOpt = opt;
    }

    private void showCard(Object opt) {
        d_cards.show(d_editorPanel, opt.toString());
        Entry<T, ? extends T> entry = d_entries.get(opt);
        d_cbType.setToolTipText(entry != null ? entry.tooltip : null);
    }

    /**
     * One chooser option: key is the combo item and card name, filter tells which values it
     * represents, converter maps the overall value to its type on a switch, and init returns false
     * to cancel that switch.
     */
    public static class Entry<T, T2 extends T> {
        public final Object key;
        public final String tooltip;
        public final IValEditor<T2> editor;
        public final Predicate<T2> filter;
        public final Function<T, T2> converter;
        public final BooleanSupplier init;

        public Entry(Object key, String tooltip, IValEditor<T2> editor,
                     Predicate<T2> filter, BooleanSupplier init, Function<T, T2> converter) {
            this.key = key;
            this.tooltip = tooltip;
            this.editor = editor;
            this.filter = filter;
            this.converter = converter;
            this.init = init;
        }
    }

    /**
     * Placeholder for the mixed option; it stores a value without showing widgets or firing
     * changes.
     */
    public static class EmptyEditor<T> extends guiPanel implements IValEditor<T> {
        private final Class<T> d_type;
        private T d_val;

        public EmptyEditor(Class<T> type) {
            d_type = type;
        }

        @Override
        public void add(GridBagHelper helper) { }

        @Override
        public Class<T> getType() { return d_type; }

        @Override
        public JComponent getComponent() { return this; }

        @Override
        public T getValue() { return d_val; }

        @Override
        public void setValue(T val) { d_val = val; }
    }
}
