// Stand-in for the maker's GUI library (thunderheadeng.gui.ValueField): a text field holding a typed value. The
// text is parsed when the user presses Enter or leaves the field; a value that can't be parsed or that the field's
// rule refuses is not taken (the field turns pink, and validateData says why). A taken value is announced as the
// "value" property change.
package thunderheadeng.gui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public class ValueField<T> extends guiTextField {
    private final Function<String, T> d_parser;
    private final Function<T, String> d_formatter;
    private final Predicate<? super T> d_rule;
    private final Color d_normalBg = getBackground();
    private T d_value;

    /**
     * @param parser text to value; throws (any RuntimeException) when the text is not a value
     * @param rule the values accepted; its toString describes them in messages
     */
    public ValueField(T value, Function<String, T> parser, Function<T, String> formatter, Predicate<? super T> rule) {
        d_parser = parser;
        d_formatter = formatter;
        d_rule = rule;
        setValue(value);
        setModified(false);
        addActionListener(e -> commit());
        addFocusListener(new FocusAdapter() {
            @Override public void focusLost(FocusEvent e) { commit(); }
        });
    }

    /** Shows the value (null shows nothing). */
    public void setValue(T value) {
        d_value = value;
        setText(value == null ? "" : d_formatter.apply(value));
        setBackground(d_normalBg);
    }

    /** The value of the text when it is valid, else the last valid value. */
    public T getValue() {
        T v = parse();
        return v != null ? v : d_value;
    }

    /** The text's value, or null when it is not a valid value. */
    private T parse() {
        try {
            T v = d_parser.apply(getText().trim());
            return v != null && d_rule.test(v) ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void commit() {
        T v = parse();
        setBackground(v == null ? Color.PINK : d_normalBg);
        if (v != null && !Objects.equals(v, d_value)) {
            T old = d_value;
            d_value = v;
            firePropertyChange("value", old, v);
        }
    }

    /** Whether the text is a valid value; with prompt, an invalid one is explained in a message box. */
    public boolean validateData(boolean prompt) {
        if (!isEnabled() || parse() != null)
            return true;
        setBackground(Color.PINK);
        if (prompt) {
            requestFocusInWindow();
            guiDialog.showInvalidEntryMessage(this, "\"" + getText() + "\" is not a valid value. Required: " + d_rule);
        }
        return false;
    }
}
