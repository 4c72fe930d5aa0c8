/*
 * Converts a curve of one of four kinds (constant, uniform, normal, log-normal) into a chosen
 * kind. A curve already of the target kind is returned unchanged. Each converter maps null to a
 * zero-valued curve in the given unit type and throws a RuntimeException for any other ICurve
 * type. Min and max carry over when the source has them; otherwise the mean and spread are derived
 * from the source's values.
 */
package merlin.data.stat;

import merlin.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

public class CurveUtil {

  public static ConstantCurve toConstantCurve(ICurve c, int defaultUnitType) {
    if (c instanceof ConstantCurve)
      return (ConstantCurve) c;
    if (c instanceof UniformCurve) {
      UniformCurve u = (UniformCurve) c;
      // Uses the midpoint of the range. For example, a uniform curve on [2, 8] becomes the
      // constant 5.
      return new ConstantCurve(u.getMax().add(u.getMin()).scale(0.5d));
    }
    if (c instanceof StdNormCurve) {
      return new ConstantCurve(((StdNormCurve) c).getAvg());
    }
    if (c instanceof LogNormCurve) {
      return new ConstantCurve(((LogNormCurve) c).getAvg());
    }
    // Null fails every instanceof test above, so it reaches this check only after those tests. The
    // zero value is built in the caller's unit type.
    if (c == null)
      return new ConstantCurve(SIUS.newud(0.0d, defaultUnitType));
    throw new RuntimeException("No conversion exists for type " + c.getClass().getName());
  }

  public static UniformCurve toUniformCurve(ICurve c, int defaultUnitType) {
    if (c instanceof ConstantCurve)
      return new UniformCurve(c.getMax(), c.getMax());
    if (c instanceof UniformCurve)
      return (UniformCurve) c;
    if (c instanceof StdNormCurve) {
      StdNormCurve snc = (StdNormCurve) c;
      return new UniformCurve(snc.getMin(), snc.getMax());
    }
    if (c instanceof LogNormCurve) {
      LogNormCurve lnc = (LogNormCurve) c;
      return new UniformCurve(lnc.getMin(), lnc.getMax());
    }
    if (c == null)
      return new UniformCurve(SIUS.newud(0.0d, defaultUnitType), SIUS.newud(0.0d, defaultUnitType));
    throw new RuntimeException("No conversion exists for type " + c.getClass().getName());
  }

  public static StdNormCurve toStdNormCurve(ICurve c, int defaultUnitType) {
    if (c instanceof ConstantCurve)
      return new StdNormCurve(c.getMax(), c.getMax(), c.getMax(), SIUS.newud(0.0d, defaultUnitType));
    if (c instanceof UniformCurve) {
      UniformCurve uc = (UniformCurve) c;
      // The mean is the midpoint, and the standard deviation is one sixth of the range, so mean
      // plus or minus three deviations spans the bounds. For example, [2, 8] gives a mean of 5 and
      // a deviation of 1.
      return new StdNormCurve(uc.getMin(), uc.getMax(), uc.getMax().add(uc.getMin()).scale(0.5d),
        uc.getMax().sub(uc.getMin()).scale(1.0d / 6.0d));
    }
    if (c instanceof StdNormCurve)
      return (StdNormCurve) c;
    if (c instanceof LogNormCurve) {
      LogNormCurve lnc = (LogNormCurve) c;
      // A log-normal curve's four parameters are copied one-to-one into the normal curve.
      return new StdNormCurve(lnc.getMin(), lnc.getMax(), lnc.getAvg(), lnc.getStDev());
    }
    if (c == null){
      UnitDouble zero = SIUS.newud(0.0d, defaultUnitType);
      return new StdNormCurve(zero,zero,zero,zero);
    }
    throw new RuntimeException("No conversion exists for type " + c.getClass().getName());
  }
  
  public static LogNormCurve toLogNormCurve(ICurve c, int defaultUnitType) {
    if (c instanceof ConstantCurve)
      return new LogNormCurve(c.getMax(), c.getMax(), c.getMax(), SIUS.newud(0.0d, defaultUnitType));
    if (c instanceof UniformCurve) {
      UniformCurve uc = (UniformCurve) c;
      // This uses the same midpoint and range/6 rule as the uniform-to-normal case. For example,
      // [2, 8] gives a mean of 5 and a deviation of 1.
      return new LogNormCurve(uc.getMin(), uc.getMax(), uc.getMax().add(uc.getMin()).scale(0.5d),
        uc.getMax().sub(uc.getMin()).scale(1.0d / 6.0d));
    }
    if (c instanceof StdNormCurve){
      StdNormCurve snc = (StdNormCurve) c;
      // A normal curve's four parameters are copied one-to-one into the log-normal curve.
      return new LogNormCurve(snc.getMin(), snc.getMax(), snc.getAvg(), snc.getStdDev());
    }
    if (c instanceof LogNormCurve)
      return (LogNormCurve) c;
    if (c == null){
      UnitDouble zero = SIUS.newud(0.0d, defaultUnitType);
      return new LogNormCurve(zero,zero,zero,zero);
    }
    throw new RuntimeException("No conversion exists for type " + c.getClass().getName());
  }

}
