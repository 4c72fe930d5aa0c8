/*
 * A curve that always yields one fixed unit value. Sampling ignores the Random, and the maximum is
 * that same value. Equality and hashing depend only on the value, so two instances holding equal
 * values are interchangeable as keys.
 */
package merlin.data.stat;

import java.io.Serializable;
import java.util.Random;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

public class ConstantCurve implements ICurve, Serializable {

  static final long serialVersionUID = 1L;

  private final UnitDouble d_c;
  
  public ConstantCurve(UnitDouble d) {
    // The non-null rule is checked only when assertions are enabled. With assertions off, the
    // value is stored unchecked.
    assert d != null;
    d_c = d;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hc = 697154;
    hc += d_c.hashCode();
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
    if (!(obj instanceof ConstantCurve))
      return false;
    ConstantCurve curve = (ConstantCurve) obj;
    return d_c.equals(curve.d_c);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getValue(java.util.Random)
   */
  public UnitDouble getValue(Random rand) {
    // The random source is never consulted, and every call returns the same stored instance.
    return d_c;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see ICurve#getMax()
   */
  public UnitDouble getMax() {
    return d_c;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return Global.format(d_c);
  }

}
