// Stand-in for the Inferno simulator (a host program that is not rebuilt): one step of an occupant's plan.
package inferno.data2.ai;

public interface IGoal {
}
