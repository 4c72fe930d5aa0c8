package merlin.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import merlin.data.Composite;
import merlin.data.egress.IEgressObj;
import merlin.data.egress.geom.IEgressConnector;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;
import thunderheadeng.util.Filters;
import thunderheadeng.util.theUtil;

/**
 * Helpers over the model tree, the egress topology and display of values.
 */
public class MerlinUtil {

  /** The preview of a 3D occupant model without an image of its own: blank. */
  public static final Image DEFAULT_OCCMODEL_IMAGE = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);

  public static <T> List<T> filter(Collection<? extends T> coll, Predicate<? super T> filter) {
    return theUtil.filter(coll, filter);
  }

  /** The objects of the given type among the given ones and, at any depth, their members. */
  public static <T> List<T> flatten(Collection<?> objs, Class<T> cls) {
    return flatten(objs, cls, Filters.acceptAll());
  }

  /** As flatten(objs, cls), keeping only the ones that pass the filter. */
  public static <T> List<T> flatten(Collection<?> objs, Class<T> cls, Predicate<? super T> filter) {
    List<T> found = new ArrayList<>();
    for (Object o : objs) {
      if (o instanceof Composite)
        found.addAll(((Composite<?>) o).flatten(cls));
      else if (cls.isInstance(o))
        found.add(cls.cast(o));
    }
    return theUtil.filter(found, filter);
  }

  /** Whether a connector (a door) joins the two objects. */
  public static boolean isConnected(IEgressObj a, IEgressObj b) {
    for (IEgressObj c : a.getConnections()) {
      if (c instanceof IEgressConnector && Arrays.asList(((IEgressConnector) c).getConnectedComps()).contains(b))
        return true;
    }
    return false;
  }

  /** The value in the unit that values of the given type are shown in, with that unit. */
  public static String format(UnitDouble val, int unitType) {
    return Global.format(val.convert(UnitSystem.getType(unitType, true).getUnit()));
  }

  /** The preview image of a 3D occupant model (the default one when it has none). */
  public static Image get3dModelPreviewImage(String modelName) {
    URL url = MerlinUtil.class.getClassLoader().getResource("merlin/icons/occmodels/" + modelName + ".png");
    try {
      return url == null ? DEFAULT_OCCMODEL_IMAGE : ImageIO.read(url);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
