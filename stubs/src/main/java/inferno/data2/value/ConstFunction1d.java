// Stand-in for the Inferno simulator (a host program that is not rebuilt): a constant function.
package inferno.data2.value;

public class ConstFunction1d implements IFunction1d {
  public final double val;

  public ConstFunction1d(double val) {
    this.val = val;
  }

  @Override
  public double eval(double x) {
    return val;
  }
}
