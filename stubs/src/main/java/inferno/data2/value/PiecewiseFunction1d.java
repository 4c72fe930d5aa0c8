// Stand-in for the Inferno simulator (a host program that is not rebuilt): a piecewise linear function, held constant beyond its ends (or extrapolated).
package inferno.data2.value;

public class PiecewiseFunction1d implements IFunction1d {
  public final double[] xs;
  public final double[] ys;
  public final boolean extrapolate;

  public PiecewiseFunction1d(double[] xs, double[] ys, boolean extrapolate) {
    this.xs = xs;
    this.ys = ys;
    this.extrapolate = extrapolate;
  }

  @Override
  public double eval(double x) {
    int n = xs.length;
    if (n == 1)
      return ys[0];
    int i = 1;
    while (i < n - 1 && x > xs[i])
      ++i;
    if (!extrapolate && x <= xs[0])
      return ys[0];
    if (!extrapolate && x >= xs[n - 1])
      return ys[n - 1];
    double t = (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
    return ys[i - 1] + t * (ys[i] - ys[i - 1]);
  }
}
