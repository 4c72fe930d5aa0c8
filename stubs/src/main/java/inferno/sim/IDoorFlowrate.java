// Stand-in for the Inferno simulator (a host program that is not rebuilt): the most occupants per second a door lets through.
package inferno.sim;

public interface IDoorFlowrate {
  IDoorFlowrate UNLIMITED = () -> Double.POSITIVE_INFINITY;

  double getMaxFlow();

  public static class Fixed implements IDoorFlowrate {
    public final double val;

    public Fixed(double val) {
      this.val = val;
    }

    @Override
    public double getMaxFlow() {
      return val;
    }
  }
}
