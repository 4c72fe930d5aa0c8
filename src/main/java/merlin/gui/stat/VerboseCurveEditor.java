/*
 * Builds a multi-choice curve editor whose choices are constant, uniform, standard normal and log
 * normal curves, filtered by an option bitmask. getEntries creates one entry per enabled kind and
 * hands the list to MultiValEditor. When inlineEditors is true, each distribution entry embeds its
 * editor directly; when it is false, the entry uses a button that opens that editor in a popup.
 */
package merlin.gui.stat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.Supplier;

import merlin.Intl;
import merlin.data.stat.CurveUtil;
import merlin.data.stat.ICurve;
import merlin.data.stat.LogNormCurve;
import merlin.data.stat.StdNormCurve;
import merlin.data.stat.UniformCurve;
import merlin.gui.value.AValEditor;
import merlin.gui.value.IValEditor;
import merlin.gui.value.MultiValEditor;
import merlin.gui.value.PopupValEditor;

public class VerboseCurveEditor extends MultiValEditor<ICurve> {
  /**
   * Bit flags that callers OR together to pick which curve kinds appear.
   */
  public static final int OPT_CONSTANT = 0x1;
  public static final int OPT_UNIFORM = 0x2;
  public static final int OPT_STDNORM = 0x4;
  public static final int OPT_LOGNORM = 0x8;
  public static final int OPT_ALL = OPT_CONSTANT | OPT_UNIFORM | OPT_STDNORM | OPT_LOGNORM;

  public static Collection<Entry<ICurve, ? extends ICurve>> getEntries(int unit, int options,
      boolean inlineEditors) {
    List<Entry<ICurve, ? extends ICurve>> entries = new ArrayList<>();
    // A flag passes only when all its bits are set in options; e.g. options 0x6 passes OPT_UNIFORM
    // (2 & 6 == 2) but not OPT_CONSTANT (1 & 6 == 0).
    final IntPredicate f = v -> (v & options) == v;

    //build entries
    ConstantEditor ce = new ConstantEditor(unit);
    if (f.test(OPT_CONSTANT)) {
      // Each entry pairs a label, a hint, an editor, a non-null test, an edit action and a
      // CurveUtil converter for the given unit.
      entries.add(new Entry<>(Intl.intl("Constant"),
          Intl.intl("Enter a constant value."),
          ce, v -> v != null, () -> true, v -> CurveUtil.toConstantCurve(v, unit)));
    }

    AValEditor<StdNormCurve> snc;
    AValEditor<UniformCurve> unc;
    AValEditor<LogNormCurve> lnc;

    // With inline editors there is nothing to open, so the edit action simply reports true.
    BooleanSupplier editStd = () -> true;
    BooleanSupplier editUnif = () -> true;
    BooleanSupplier editLogN = () -> true;

    if (inlineEditors) {
      snc = new StdNormEditor(unit);
      unc = new UniformEditor(unit);
      lnc = new LogNormEditor(unit);
    } else {
      DlgCurveEditor<StdNormCurve> sncd = new DlgCurveEditor<>(StdNormCurve.class,
          () -> new StdNormEditor(unit),
          Intl.intl("Standard Normal Distribution"));

      DlgCurveEditor<UniformCurve> uncd = new DlgCurveEditor<>(UniformCurve.class,
          () -> new UniformEditor(unit), Intl.intl("Uniform Distribution"));

      DlgCurveEditor<LogNormCurve> lncd = new DlgCurveEditor<>(LogNormCurve.class,
          () -> new LogNormEditor(unit),
          Intl.intl("Log Normal Distribution"));

      snc = sncd;
      unc = uncd;
      lnc = lncd;

      // In popup mode the edit action delegates to the popup editor's editValue.
      editStd = () -> sncd.editValue();
      editUnif = () -> uncd.editValue();
      editLogN = () -> lncd.editValue();
    }

    // Entries are always added in the order constant, uniform, std normal, log normal, whatever
    // order the flags were combined in.
    if (f.test(OPT_UNIFORM)) {
      entries.add(new Entry<>(Intl.intl("Uniform"), Intl.intl("Enter a uniform distribution."),
          unc, v -> v != null, editUnif, v -> CurveUtil.toUniformCurve(v, unit)));
    }

    if (f.test(OPT_STDNORM)) {
      entries.add(new Entry<>(Intl.intl("Std Normal"), Intl.intl("Enter a standard normal distribution."),
          snc, v -> v != null, editStd, v -> CurveUtil.toStdNormCurve(v, unit)));
    }

    if (f.test(OPT_LOGNORM)) {
      entries.add(new Entry<>(Intl.intl("Log Normal"), Intl.intl("Enter a log normal distribution."),
          lnc, v -> v != null, editLogN, v -> CurveUtil.toLogNormCurve(v, unit)));
    }

    return entries;
  }

  public VerboseCurveEditor(int measureType, boolean inlineEditors) {
    this(measureType, inlineEditors, OPT_ALL);
  }

  public VerboseCurveEditor(int measureType, boolean inlineEditors, int options) {
    super(ICurve.class, getEntries(measureType, options, inlineEditors));
  }

  private static class DlgCurveEditor<T extends ICurve> extends PopupValEditor<T> {
    public DlgCurveEditor(Class<T> type, Supplier<? extends IValEditor<T>> valEditor,
        String label) {
      // Uses button mode, takes a factory for the real editor rather than an instance, and passes
      // guiCurveUtil.format as the formatter for the curve value.
      super(Mode.BUTTON, type, label, valEditor, v -> guiCurveUtil.format(v));
    }
  }
}
