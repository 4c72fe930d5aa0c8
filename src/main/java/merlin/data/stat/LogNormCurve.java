/*
 * A log-normal distribution cut off at [min, max], described by the arithmetic mean and standard
 * deviation of the variable itself. Sampling first converts those two into the mean and deviation
 * of the underlying normal. It then draws a normal value from two uniforms, exponentiates it and
 * rejects results outside the bounds. After repeated misses it falls back to the uniform curve
 * over the same bounds. The getters expose all four parameters for CurveUtil's conversions.
 */
package merlin.data.stat;

import java.io.Serializable;
import java.util.Random;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

public class LogNormCurve implements ICurve, Serializable {

  static final long serialVersionUID = 1L;
  
  private final UnitDouble d_mean;
  private final UnitDouble d_stdev;
  private final UnitDouble d_min;
  private final UnitDouble d_max;

  
  public LogNormCurve(UnitDouble min, UnitDouble max, UnitDouble mean, UnitDouble stdev) {
    // The non-negative deviation rule holds only when assertions are enabled.
    assert stdev.getValueNoUnit() >= 0d;
    d_min = min;
    d_max = max;
    d_mean = mean;
    d_stdev = stdev;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hc = 261628922;
    hc += d_min.hashCode();
    hc += d_max.hashCode();
    hc += d_mean.hashCode();
    hc += d_stdev.hashCode();
    return hc;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof LogNormCurve))
      return false;
    LogNormCurve lnc = (LogNormCurve) obj;
    return d_min.equals(lnc.d_min) && d_max.equals(lnc.d_max) && d_mean.equals(lnc.d_mean) && d_stdev.equals(lnc.d_stdev);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("u=");
    sb.append(d_mean.toString());
    sb.append(" s=");
    sb.append(d_stdev.toString());
    sb.append(" [");
    sb.append(d_min);
    sb.append(", ");
    sb.append(d_max);
    sb.append("]");
    return sb.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getValue(java.util.Random)
   */
  public UnitDouble getValue(Random rand) {
    // All arithmetic is done in the deviation's unit. The mean is read in that unit too, and each
    // sample is built in it.
    Unit u = d_stdev.getUnit();
    final double lm = getLogMean(u);
    final double ls = getLogStDev(u);
    UnitDouble v;
    int count = 0;
    do {
      // This is the Box-Muller form: a radius from one uniform times the sine of an angle from
      // another gives one standard normal value.
      double mag = Math.sqrt(-2.0d * Math.log(rand.nextDouble()));
      double sin = Math.sin(2.0d * Math.PI * rand.nextDouble());
      double d = Math.exp(lm + (mag * sin * ls));
      v = new UnitDouble(d, u);
      count++;
      // Up to 100 draws are tested against the bounds. On the 101st pass the method gives up
      // without testing that draw and samples uniformly on [min, max].
      if (count > 100) {
        // failure - resort to uniform distribution
        UniformCurve uc = new UniformCurve(d_min, d_max);
        return uc.getValue(rand);
      }
    } while (v.compareTo(d_min) < 0 || v.compareTo(d_max) > 0);
    return v;
  }

  private double getLogMean(Unit u) {
    // The ratio is the coefficient of variation. For example, with mean 10 and deviation 5 the
    // ratio is 0.5, so the log-mean is ln 10 - 0.5 ln 1.25 ≈ 2.191.
    double term = d_stdev.getValue(u) / d_mean.getValue(u);
    return Math.log(d_mean.getValue(u)) - (0.5d * Math.log(1.0d + (term * term)));
  }

  private double getLogStDev(Unit u) {
    double term = d_stdev.getValue(u) / d_mean.getValue(u);
    // With the same mean 10 and deviation 5, the log-deviation is sqrt(ln 1.25) ≈ 0.472.
    return Math.sqrt(Math.log(1.0d + (term * term)));
  }

  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getMax()
   */
  public UnitDouble getMax() {
    return d_max;
  }
  /**
   * @return Returns the min.
   */
  public UnitDouble getMin() {
    return d_min;
  }


  /**
   * @return the avg
   */
  public UnitDouble getAvg() {
    return d_mean;
  }

  /**
   * @return the stdev
   */
  public UnitDouble getStDev() {
    return d_stdev;
  }
}
