// Stand-in for the Inferno simulator (a host program that is not rebuilt): how long something (a closed door) lasts.
package inferno.data2;

public interface ITimeEstimate {
  ITimeEstimate FOREVER = () -> Double.POSITIVE_INFINITY;

  double getTime();
}
