package merlin.io.inferno;

/**
 * What a piece of simulator geometry is: walkable floor, a removable obstruction over the floor,
 * a wall, a door between two rooms, or a door to the outside.
 */
public enum InfernoType {
  FLOOR, REMOVABLE, BOUNDARY, INTERNAL_DOOR, EXIT_DOOR;

  public boolean isArea() {
    return this == FLOOR || this == REMOVABLE;
  }
}
