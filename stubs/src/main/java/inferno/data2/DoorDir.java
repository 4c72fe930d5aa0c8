// Stand-in for the Inferno simulator (a host program that is not rebuilt): direction a one-way door lets occupants pass.
package inferno.data2;

public enum DoorDir {
  FORWARD, BACKWARD
}
