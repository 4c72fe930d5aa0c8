// Stand-in for the Inferno simulator (a host program that is not rebuilt): a function of one variable (speed against density, ...).
package inferno.data2.value;

public interface IFunction1d {
  double eval(double x);
}
