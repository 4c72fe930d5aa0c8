/*
 * Import options backed by a plain PropertySet that holds the target model, the chosen file, the
 * new-model flag and a supplier for the material cache. The supplier builds its cache lazily once
 * and keeps it; a new supplier replaces it whenever the file is reset or NEW_MODEL changes, since
 * the starting materials depend on that flag. set and remove return early when nothing would
 * change.
 */
package merlin.actions.importgeom;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.material.Material;
import merlin.data.material.MaterialCache;
import merlin.util.MerlinUtil;

import thunderheadeng.util.Filters;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

public class ImportOptions implements IPropertySet {

  public static final IPropertySet.Prop<File> FILE = new IPropertySet.Prop<>("ImportOptions.FILE", null);
  public static final IPropertySet.Prop<MerlinData> MD = new IPropertySet.Prop<>("ImportOptions.MD", null);

  public static final IPropertySet.Prop<Boolean> NEW_MODEL = new IPropertySet.Prop<>("ImportOptions.NEW_MODEL", Boolean.TRUE);

  /**
   * The default supplier returns null, which is what get yields after cleanup has removed the
   * entry.
   */
  public static final IPropertySet.Prop<Supplier<MaterialCache>> MAT_CACHE = new IPropertySet.Prop<>("ImportOptions.MAT_CACHE", () -> null);

  private final IPropertySet d_props = new PropertySet();

  public ImportOptions(final MerlinData md) {
    d_props.set(MD, md);
    resetMaterialCache();
  }

  private void resetMaterialCache() {
    // the cache is built lazily on first request
    final MaterialCache[] cached_mat_cache = new MaterialCache[1];
    d_props.set(MAT_CACHE, ()-> {
      synchronized (cached_mat_cache) {
        if (cached_mat_cache[0] == null) {
          final Predicate<IMerlinObj> filter;
          // NEW_MODEL is read when the cache is first built: for a new model the cache starts with
          // the materials the model reports as permanent, otherwise with all of its materials.
          if (d_props.get(NEW_MODEL))
            filter = (m) -> d_props.get(MD).materials.isPermanent((Material)m);
          else
            filter = Filters.acceptAll();
          final Collection<Material> mats = MerlinUtil.flatten(d_props.get(MD).materials.getChildren(), Material.class, filter);
          cached_mat_cache[0] = new MaterialCache(mats);
        }
        return cached_mat_cache[0];
      }
    });
  }

  public void reset(final File file) throws IOException {
    d_props.set(FILE, file);
    resetMaterialCache();
  }

  /**
   * MD and NEW_MODEL are kept, so a cached option set remembers the target model and the last
   * choice.
   */
  public void cleanup() {
    d_props.remove(FILE);
    d_props.remove(MAT_CACHE);
  }

  @Override
  public <T> void set(final IPropertySet.Prop<T> key, final T value) {
    // An equal value returns early, so saving the same NEW_MODEL choice again keeps the existing
    // cache and the materials already added to it.
    if (Objects.equals(d_props.get(key), value))
      return;

    d_props.set(key, value);
    if (key == NEW_MODEL) {
      resetMaterialCache();
    }
  }

  @Override
  public <T> void remove(final IPropertySet.Prop<T> key) {
    if (! isDefined(key))
      return;

    d_props.remove(key);
    if (key == NEW_MODEL) {
      resetMaterialCache();
    }
  }

  @Override
  public <T> boolean isDefined(final IPropertySet.Prop<T> key) {
    return d_props.isDefined(key);
  }

  @Override
  public <T> T get(final IPropertySet.Prop<T> key) {
    return d_props.get(key);
  }

}
