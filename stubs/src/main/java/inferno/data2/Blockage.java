// Stand-in for the Inferno simulator (a host program that is not rebuilt): a removable obstruction covering some mesh triangles.
package inferno.data2;

public class Blockage {
  public final int id;
  public final String name;
  public final Material material;
  public final double speedFactor;
  public final int[] triIds;

  public Blockage(int id, String name, Material material, double speedFactor, int[] triIds) {
    this.id = id;
    this.name = name;
    this.material = material;
    this.speedFactor = speedFactor;
    this.triIds = triIds;
  }
}
