// Stand-in for the Inferno simulator (a host program that is not rebuilt): a blockage's texture image and its size.
package inferno.data2;

public class Material {
  public final String filename;
  public final double width;
  public final double height;

  public Material(String filename, double width, double height) {
    this.filename = filename;
    this.width = width;
    this.height = height;
  }
}
