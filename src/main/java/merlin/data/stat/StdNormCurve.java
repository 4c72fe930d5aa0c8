/*
 * A normal distribution cut off at [min, max]. Each sample is mean plus deviation times a Gaussian
 * draw, redrawn until it lies inside the bounds. After 100 misses it falls back to a uniform draw
 * over the same bounds. Equality and hashing cover all four parameters, and the getters feed
 * CurveUtil's conversions.
 */
package merlin.data.stat;

import java.io.Serializable;
import java.util.Random;

import thunderheadeng.units.UnitDouble;

public class StdNormCurve implements ICurve, Serializable {
  
  static final long serialVersionUID = 1L;
  
  private final UnitDouble d_min;
  private final UnitDouble d_max;
  private final UnitDouble d_mean;
  private final UnitDouble d_stdDev;
  
  public StdNormCurve(UnitDouble min, UnitDouble max, UnitDouble mean, UnitDouble stdev) {
    // The non-negative deviation rule holds only when assertions are enabled.
    assert stdev.getValueNoUnit() >= 0d;
    d_min = min;
    d_max = max;
    d_mean = mean;
    d_stdDev = stdev;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash is a sum over the same four fields that equals compares, so equal curves always
    // hash alike.
    int hc = 420575;
    hc += d_min.hashCode();
    hc += d_max.hashCode();
    hc += d_mean.hashCode();
    hc += d_stdDev.hashCode();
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
    if (!(obj instanceof StdNormCurve))
      return false;
    StdNormCurve snc = (StdNormCurve) obj;
    return d_min.equals(snc.d_min) && d_max.equals(snc.d_max)
        && d_mean.equals(snc.d_mean) && d_stdDev.equals(snc.d_stdDev);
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
    sb.append(d_stdDev.toString());
    sb.append(" [");
    sb.append(d_min.toString());
    sb.append(", ");
    sb.append(d_max.toString());
    sb.append("]");
    return sb.toString();
  }
  
  /**
   * @return Returns the min.
   */
  public UnitDouble getMin() {
    return d_min;
  }
  
  /**
   * @return Returns the max.
   */
  public UnitDouble getMax() {
    return d_max;
  }
  
  /**
   * @return Returns the avg.
   */
  public UnitDouble getAvg() {
    return d_mean;
  }
  
  /**
   * @return Returns the stdDev.
   */
  public UnitDouble getStdDev() {
    return d_stdDev;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getValue(java.util.Random)
   */
  public UnitDouble getValue(Random rand) {
    UnitDouble v;
    double x;
    int count = 0;
    do {
      x = rand.nextGaussian();
      // For example, with mean 20, deviation 2 and a draw of -1.5, v is 17. It is accepted if 17
      // lies within [min, max].
      v = d_stdDev.scale(x).add(d_mean);
      count++;
      // Up to 100 draws are tested. On the 101st pass the method returns a uniform sample instead,
      // and that sample skips the unit conversion below.
      if (count > 100) {
        //failure - resort to uniform distribution
        UniformCurve uc = new UniformCurve(d_min, d_max);
        return uc.getValue(rand);
      }
    } while (v.compareTo(d_min) < 0 || v.compareTo(d_max) > 0);
    // An accepted sample is returned in the mean's unit, whatever unit the scaled deviation
    // produced.
    return v.convert(d_mean.getUnit());
  }
}
