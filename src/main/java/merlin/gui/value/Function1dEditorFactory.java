/*
 * Builds MultiValEditor choosers for one-dimensional function properties, with options for named
 * predefined profiles, a constant and a piecewise table. Callers pass a bitmask of the TYPE_
 * flags, getEntries turns each selected kind into an Entry, and nullable puts a null option in
 * front of them. When the user switches options, each Entry's converter turns the chooser's
 * current value into that option's type, so a constant becomes a flat table and a table becomes
 * its first value.
 */
package merlin.gui.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import merlin.Intl;
import merlin.data.property.Function1dProp;
import merlin.data.value.ConstFunction1d;
import merlin.data.value.IFunction1d;
import merlin.data.value.PiecewiseFunction1d;
import merlin.unitsystem.SIUS;
import merlin.util.BitOptions;

import thunderheadeng.util.Pair;

public class Function1dEditorFactory {
    /**
     * Bit flags for the types mask; ALL_TYPES is 1 | 2 | 4 = 7.
     */
    public static final int TYPE_CONSTANT = 1;
    public static final int TYPE_VARYING  = 2;
    public static final int TYPE_PREDEF   = 4;
    public static final int ALL_TYPES = TYPE_CONSTANT | TYPE_VARYING | TYPE_PREDEF;

    public static IValEditor<IFunction1d> nonNullable(
            Function1dProp prop, boolean minimized, Supplier<IFunction1d> currentValue, int types) {
        return new MultiValEditor<>(IFunction1d.class,
                getEntries(prop, minimized, currentValue, types));
    }
    public static IValEditor<IFunction1d> nullable(
            Function1dProp prop, boolean minimized, String nullOptName, String nullTooltip,
            Supplier<IFunction1d> currentValue, int types) {
        List<MultiValEditor.Entry<IFunction1d, ? extends IFunction1d>> entries = new ArrayList<>();

        // Add a null option
        FixedValEditor<IFunction1d> ed = new FixedValEditor<>(IFunction1d.class, null);
        // The v == null filter lets MultiValEditor.loadValue match a null value here before
        // reaching its own mixed option, which it appends last; switching to this option always
        // yields null.
        entries.add(new MultiValEditor.Entry<>(nullOptName, nullTooltip, ed,
                v -> v == null, () -> true, v -> null));

        // Add all other entries
        entries.addAll(getEntries(prop, minimized, currentValue, types));

        return new MultiValEditor<>(IFunction1d.class, entries);
    }

    public static List<MultiValEditor.Entry<IFunction1d, ? extends IFunction1d>> getEntries(
            Function1dProp prop, boolean minimized, Supplier<IFunction1d> currentValue, int types) {
        List<MultiValEditor.Entry<IFunction1d, ? extends IFunction1d>> entries =
                new ArrayList<>();

        // Entries come in a fixed order, predefined profiles then constant then table, whatever
        // the mask; for example types = TYPE_CONSTANT | TYPE_VARYING = 3 gives the constant entry
        // followed by the table entry.
        BitOptions opts = new BitOptions(types);
        if (opts.get(TYPE_PREDEF)) {
            getPredefEntries(prop, entries);
        }
        if (opts.get(TYPE_CONSTANT)) {
            entries.add(getConstEntry(prop, currentValue));
        }
        if (opts.get(TYPE_VARYING)) {
            entries.add(getPiecewiseEntry(prop, !minimized, currentValue));
        }
        return entries;
    }

    private static void getPredefEntries(
            Function1dProp prop, List<MultiValEditor.Entry<IFunction1d, ? extends IFunction1d>> dest) {
        for (Pair<String, ? extends IFunction1d> pair : prop.predef) {
            // Each profile gets a fixed editor holding its function; the filter matches values
            // equal to that function, and switching to this option always yields that function.
            final FixedValEditor<IFunction1d> ed = new FixedValEditor<>(IFunction1d.class, pair.v2);
            dest.add(new MultiValEditor.Entry<>(pair.v1, String.format(Intl.intl("Use %s profile"), pair.v1),
                    ed, v -> pair.v2.equals(v),
                    () -> true, v -> pair.v2));
        }
    }

    private static MultiValEditor.Entry<IFunction1d, PiecewiseFunction1d> getPiecewiseEntry(
            Function1dProp prop, boolean usePopup, Supplier<IFunction1d> currentValue) {

        IValEditor<PiecewiseFunction1d> varyingEd;
        BooleanSupplier initialized;

        // In minimized form the table editor lives in a popup shown as an HTML label built by
        // format, and the popup's editValue result decides whether MultiValEditor keeps the switch
        // or reverts; the inline editor always accepts it.
        if (usePopup) {
            PopupValEditor<PiecewiseFunction1d> pve = new PopupValEditor<>(
                    PopupValEditor.Mode.HTML, PiecewiseFunction1d.class, prop.desc,
                    () -> new PiecewiseFunction1dEditor(prop),
                    v -> format(prop, v));
            varyingEd = pve;
            initialized = pve::editValue;
        } else {
            varyingEd = new PiecewiseFunction1dEditor(prop);
            initialized = () -> true;
        }

        return new MultiValEditor.Entry<>(Intl.intl("From Table"),
                "<html>" + String.format(Intl.intl("Enter <b>%1$s</b> as a function of <b>%2$s</b>."),
                        prop.y.desc, prop.x.desc),
                varyingEd, Objects::nonNull, initialized, v -> {
            // A null current value, as after a mixed selection, falls back to the caller's
            // supplier.
            final IFunction1d cur = v == null ? currentValue.get() : v;
            if (cur instanceof PiecewiseFunction1d) {
                return (PiecewiseFunction1d) cur;
            } else if (cur instanceof ConstFunction1d) {
                ConstFunction1d curC = (ConstFunction1d) cur;
                // A constant becomes a flat two-point table; for example constant 5 gives points
                // (0, 5) and (1, 5), with x in the property's x units.
                return PiecewiseFunction1d.newFunction(
                        SIUS.newud(0.0, prop.x.unitType), curC.val,
                        SIUS.newud(1.0, prop.x.unitType), curC.val);
            } else {
                assert false;
                return null;
            }
        });
    }

    private static MultiValEditor.Entry<IFunction1d, ConstFunction1d> getConstEntry(
            Function1dProp prop, Supplier<IFunction1d> currentValue) {

        IValEditor<ConstFunction1d> constEd = new ConstFunction1dEditor(prop);
        return new MultiValEditor.Entry<>(Intl.intl("Constant"),
                "<html>" + String.format(Intl.intl("Enter <b>%s</b> as a constant value."), prop.y.desc),
                constEd, Objects::nonNull,() -> true, v -> {
            final IFunction1d fun = v == null ? currentValue.get() : v;
            if (fun instanceof PiecewiseFunction1d) {
                PiecewiseFunction1d funP = (PiecewiseFunction1d) fun;
                // A table becomes a constant equal to its first point's y; for points (0, 3) and
                // (1, 7) the constant is 3.
                return new ConstFunction1d(funP.entries[0].y);
            } else if (fun instanceof ConstFunction1d) {
                return (ConstFunction1d) fun;
            } else {
                assert false;
                return null;
            }
        });
    }

    /**
     * Returns HTML-escaped label text: the mixed marker for null, the bracketed profile name when
     * the value equals a predefined profile, otherwise the edit marker.
     */
    public static String format(Function1dProp prop, IFunction1d val) {
        if (val == null) {
            return Intl.intl("&lt;mixed&gt;");
        }

        for (Pair<String, ? extends IFunction1d> pair : prop.predef) {
            if (pair.v2.equals(val)) {
                return "&lt;" + pair.v1 + "&gt;";
            }
        }

        return Intl.intl("&lt;edit&gt;");
    }
}
