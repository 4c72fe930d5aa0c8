// Stand-in for the maker's GUI library (thunderheadeng.gui.ValueFields): ValueFields for integers, numbers and
// numbers with units. A number with a unit is shown in its field's display unit and may be typed with or without
// that unit's symbol.
package thunderheadeng.gui;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Global;

public class ValueFields {
    private static final Pattern NUMBER_AND_UNIT = Pattern.compile("([-+]?[0-9.]+(?:[eE][-+]?[0-9]+)?)\\s*(.*)");

    public static ValueField<Integer> intFld() {
        return new ValueField<>(0, Integer::valueOf, String::valueOf, rule(v -> true, "an integer"));
    }

    public static ValueField<Double> doubleFld(DoubleVR range) {
        return new ValueField<>(null, Double::valueOf, Global::format, range);
    }

    /** A field in unit whose numbers (in that unit) lie in range. */
    public static ValueField<UnitDouble> udFld(double value, DoubleVR range, Unit<?> unit) {
        return udFld(new UnitDouble(value, unit), rule(range, unit), () -> unit);
    }

    /** Numbers with units whose value in unit lies in range, described as the range and the unit. */
    public static Predicate<UnitDouble> rule(DoubleVR range, Unit<?> unit) {
        return rule(v -> range.test(v.getValue(unit)), range + " " + unit);
    }

    public static ValueField<UnitDouble> udFld(UnitDouble value, IUnitSrc src) {
        return udFld(value, rule(v -> true, "a number"), src);
    }

    public static ValueField<UnitDouble> udFld(IUnitSrc src) { return udFld(new UnitDouble(0, src.getUnit()), src); }

    /** A field showing values in src's unit; filter says which values are valid. */
    public static ValueField<UnitDouble> udFld(UnitDouble value, Predicate<? super UnitDouble> filter, IUnitSrc src) {
        return new ValueField<>(value, text -> parse(text, src.getUnit()),
                v -> Global.format(v.convert(src.getUnit())), filter);
    }

    /**
     * The number in text, in unit; the unit's symbol may follow the number. Null for empty text; a
     * NumberFormatException for anything else that is not such a number.
     */
    public static UnitDouble parse(String text, Unit<?> unit) {
        if (text.trim().isEmpty())
            return null;
        Matcher m = NUMBER_AND_UNIT.matcher(text.trim());
        if (!m.matches() || !(m.group(2).isEmpty() || m.group(2).equals(unit.toString())))
            throw new NumberFormatException(text);
        return new UnitDouble(Double.parseDouble(m.group(1)), unit);
    }

    /** A predicate described by text. */
    private static <T> Predicate<T> rule(Predicate<T> p, String text) {
        return new Predicate<T>() {
            @Override public boolean test(T t) { return p.test(t); }

            @Override public String toString() { return text; }
        };
    }
}
