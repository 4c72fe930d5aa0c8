package merlin.gui.value;

import thunderheadeng.gui.GridBagHelper;

/**
 * Used generally with {@link MultiValEditor} that need a fixed value. Shows nothing on the GUI,
 * which is generally appropriate for some preset settings.
 */
public class FixedValEditor<T> extends AValEditor<T> {
    private final T d_value;

    public FixedValEditor(Class<T> type, T value) {
        super(type);
        d_value  = value;
    }

    @Override
    public void add(GridBagHelper helper) {
    }

    @Override
    protected void loadValue(T val) {
    }

    @Override
    protected T saveValue() {
        return d_value;
    }
}
