/*
 * Checks CurveUtil's conversions between uniform, normal, log-normal and constant curves. It also
 * covers how CurveUtil handles a null curve and an unknown curve type, and that the normal and
 * log-normal curves draw values within their bounds.
 */
package merlin.data.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;

import org.jscience.physics.units.SI;
import org.junit.Test;

import thunderheadeng.units.UnitDouble;

public class CurveUtilTest {

  /**
   * Shorthand for a length in metres.
   */
  private static UnitDouble m(double v) {
    return new UnitDouble(v, SI.METER);
  }

  @Test
  public void convertsBetweenCurves() {
    // min 100 cm, max 3 m: the constant is their middle, 2 m, whatever units they are in
    UniformCurve uni = new UniformCurve(new UnitDouble(100, SI.CENTI(SI.METER)), m(3));
    assertEquals(2.0, CurveUtil.toConstantCurve(uni, UnitSystem.LENGTH).getMax().getValue(SI.METER), 1e-9);

    // For a uniform curve from 0 to 6 m, the test expects min and max to be kept, a mean of 3 and
    // a standard deviation of 1.
    StdNormCurve norm = CurveUtil.toStdNormCurve(new UniformCurve(m(0), m(6)), UnitSystem.LENGTH);
    assertEquals(m(0), norm.getMin());
    assertEquals(m(6), norm.getMax());
    assertEquals(3.0, norm.getAvg().getValue(SI.METER), 1e-9);
    assertEquals(1.0, norm.getStdDev().getValue(SI.METER), 1e-9);

    LogNormCurve log = CurveUtil.toLogNormCurve(norm, UnitSystem.LENGTH);
    assertEquals(norm.getAvg(), log.getAvg());
    assertEquals(norm.getStdDev(), log.getStDev());
    // Converting back recovers the 0 and 6 m bounds, so they survive both conversions.
    UniformCurve back = CurveUtil.toUniformCurve(log, UnitSystem.LENGTH);
    assertEquals(m(0), back.getMin());
    assertEquals(m(6), back.getMax());
    assertEquals(norm.getAvg(), CurveUtil.toConstantCurve(log, UnitSystem.LENGTH).getMax());

    ConstantCurve c = new ConstantCurve(m(1.5));
    // A constant curve is returned as the same object, not a copy.
    assertSame(c, CurveUtil.toConstantCurve(c, UnitSystem.LENGTH));
    assertEquals(m(1.5), CurveUtil.toStdNormCurve(c, UnitSystem.LENGTH).getAvg());
    // A constant has no spread, so its standard deviation must be exactly 0, with no tolerance.
    assertEquals(0.0, CurveUtil.toLogNormCurve(c, UnitSystem.LENGTH).getStDev().getValue(SI.METER), 0);
  }

  @Test
  public void noCurveGivesZeroOfTheDefaultType() {
    // With no curve, a zero constant is made in the SI unit for the given quantity, which is m/s
    // for speed.
    UnitDouble speed = CurveUtil.toConstantCurve(null, UnitSystem.SPEED).getMax();
    assertEquals(SIUS.newud(0, UnitSystem.SPEED), speed);
    assertEquals(SI.METER.divide(SI.SECOND), speed.getUnit());
  }

  @Test(expected = RuntimeException.class)
  public void unknownCurveIsRefused() {
    // An ICurve that is none of the known types.
    CurveUtil.toUniformCurve(new ICurve() {
      public UnitDouble getValue(Random rand) {
        return null;
      }

      public UnitDouble getMax() {
        return null;
      }
    }, UnitSystem.LENGTH);
  }

  @Test
  public void normalCurvesDrawInsideBounds() {
    // A fixed seed makes the 2000 draws the same on every run.
    Random rand = new Random(7);
    ICurve[] curves = {new StdNormCurve(m(1.0), m(2.0), m(1.5), m(1.0)),
        new LogNormCurve(m(0.4), m(0.6), m(0.5), m(0.2))};
    for (ICurve curve : curves) {
      double sum = 0;
      for (int i = 0; i < 2000; i++) {
        double v = curve.getValue(rand).getValue(SI.METER);
        assertTrue(curve + " drew " + v, v >= lo(curve) && v <= curve.getMax().getValue(SI.METER));
        sum += v;
      }
      // the draws are spread about the mean, not stuck at a bound
      double mean = sum / 2000;
      // The mean must lie more than 0.05 m from each bound.
      assertTrue(mean > lo(curve) + 0.05 && mean < curve.getMax().getValue(SI.METER) - 0.05);
    }
  }

  private static double lo(ICurve c) {
    // Only the two curve types in the array are handled; any other ICurve fails the cast.
    return (c instanceof StdNormCurve ? ((StdNormCurve) c).getMin() : ((LogNormCurve) c).getMin()).getValue(SI.METER);
  }
}
