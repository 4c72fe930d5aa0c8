/*
 * Renders any supported curve as a short one-line summary for labels and buttons, with each value
 * formatted by guiUtil.format.
 */
package merlin.gui.stat;

import merlin.data.stat.ConstantCurve;
import merlin.data.stat.ICurve;
import merlin.data.stat.LogNormCurve;
import merlin.data.stat.StdNormCurve;
import merlin.data.stat.UniformCurve;
import merlin.gui.guiUtil;

public class guiCurveUtil {
  public static String format(ICurve c) {
    if (c instanceof StdNormCurve) {
      StdNormCurve sc = (StdNormCurve) c;
      // Normal curves read as "u=avg s=stdev [min, max]", and log normal curves below use the same
      // layout.
      return String.format("u=%s s=%s [%s, %s]",
          guiUtil.format(sc.getAvg()),
          guiUtil.format(sc.getStdDev()),
          guiUtil.format(sc.getMin()),
          guiUtil.format(sc.getMax()));
    } else if (c instanceof UniformCurve) {
      UniformCurve uc = (UniformCurve) c;
      return String.format("[%s, %s]",
          guiUtil.format(uc.getMin()),
          guiUtil.format(uc.getMax()));
    } else if (c instanceof ConstantCurve) {
      ConstantCurve cc = (ConstantCurve) c;
      // A constant shows just its single value, taken from getMax.
      return guiUtil.format(cc.getMax());
    } else if (c instanceof LogNormCurve) {
      LogNormCurve lc = (LogNormCurve) c;
      return String.format("u=%s s=%s [%s, %s]",
          guiUtil.format(lc.getAvg()),
          guiUtil.format(lc.getStDev()),
          guiUtil.format(lc.getMin()),
          guiUtil.format(lc.getMax()));
    } else {
      // Unknown curve types, and null, which fails every instanceof test, give an empty string.
      return "";
    }
  }
}
