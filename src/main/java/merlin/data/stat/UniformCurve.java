/*
 * A uniform distribution between two unit values. It is used directly and as the fallback sampler
 * for the cut-off normal and log-normal curves when they miss their bounds too often. Equality and
 * hashing cover both bounds, and toString prints them as [min, max].
 */
package merlin.data.stat;

import java.io.Serializable;
import java.util.Random;

import thunderheadeng.units.UnitDouble;

public class UniformCurve implements ICurve, Serializable {
 
  static final long serialVersionUID = 1L;
  
  private final UnitDouble d_min;
  private final UnitDouble d_max;
  
  /**
   * The bounds are not ordered or checked. With min equal to max, every sample is min.
   */
  public UniformCurve(UnitDouble min, UnitDouble max) {
    d_min = min;
    d_max = max;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hc = 944781;
    hc += d_min.hashCode();
    hc += d_max.hashCode();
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
    if (!(obj instanceof UniformCurve))
      return false;
    UniformCurve crv = (UniformCurve) obj;
    return d_min.equals(crv.d_min) && d_max.equals(crv.d_max);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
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
  
  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getMax()
   */
  public UnitDouble getMax() {
    return d_max;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getValue(java.util.Random)
   */
  public UnitDouble getValue(Random rand) {
    double mag = rand.nextDouble();
    // This interpolates min + (max - min) * u, with u in [0, 1). For example, on [2, 8] with u =
    // 0.25 the result is 3.5. When min < max, max itself is never returned.
    return d_max.sub(d_min).scale(mag).add(d_min);
  }
}
