// Stand-in for the Thunderhead CAD import library (not available): the import's wizard card (source length
// unit, optional background quad) and the reading of the file (see DxfReader) into nodes.
package thunderheadeng.cad.in;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Point3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.transform.ScaleXform;
import thunderheadeng.gui.wizard.AWizardCard;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IPropertySet.Prop;

public class CadImportUI {

   /** the file to read */
   public static final Prop<File> FILE = new Prop<File>("CadImportUI.FILE", null);
   /** gives the length unit the card offers first for the file */
   public static final Prop<IUnitSrc> LENGTH_UNIT_SRC = new Prop<IUnitSrc>("CadImportUI.LENGTH_UNIT_SRC", null);
   /** makes the material of a layer from its name and attributes */
   public static final Prop<BiFunction<String, IMatAttrs, IMaterial>> MAT_FACTORY =
         new Prop<BiFunction<String, IMatAttrs, IMaterial>>("CadImportUI.MAT_FACTORY", null);
   /** the height of the background quad */
   public static final Prop<UnitDouble> DEF_Z_LOC = new Prop<UnitDouble>("CadImportUI.DEF_Z_LOC",
         new UnitDouble(0, SI.METER));

   /** the length unit the file is drawn in, as chosen on the card */
   public static final Prop<Unit<?>> SRC_LENGTH_UNIT = new Prop<Unit<?>>("CadImportUI.SRC_LENGTH_UNIT", null);
   /** whether to add a background quad under the drawing */
   public static final Prop<Boolean> BACKGROUND = new Prop<Boolean>("CadImportUI.BACKGROUND", Boolean.FALSE);

   public static final Color BACKGROUND_COLOR = new Color(230, 230, 230);

   /** the units the card offers, with their names */
   private static final List<Unit<?>> UNITS = Arrays.<Unit<?>> asList(SI.METER, SI.CENTI(SI.METER), NonSI.INCH);
   private static final String[] UNIT_NAMES = { "m", "cm", "in" };

   public static AWizardCard<IPropertySet> getFirstWizardCard(IPropertySet props)
   {
      return new OptionsCard();
   }

   /** Removes the card's own settings. */
   public static void cleanup(IPropertySet props)
   {
      props.remove(SRC_LENGTH_UNIT);
      props.remove(BACKGROUND);
   }

   /** Reads FILE, scaled from its length unit to DST_LENGTH_UNIT: one node for the file, with one per layer. */
   public static List<? extends IGeomImportSession.Node> finalizeResult(IPropertySet props) throws IOException
   {
      final double scale = srcUnit(props).getConverterTo(props.get(IGeomImportSession.DST_LENGTH_UNIT)).convert(1);
      return Arrays.asList(DxfReader.read(props.get(FILE), new ScaleXform(scale, scale, scale),
            props.get(MAT_FACTORY)));
   }

   /** The background quad under the imported geometry's box, if the card asked for one, else null. */
   public static DisplayGeom createBackgroundQuad(IPropertySet props, Supplier<AABox> bounds)
   {
      if (!props.get(BACKGROUND)) {
         return null;
      }
      final AABox box = bounds.get();
      if (!box.isValid()) {
         return null;
      }
      return createBackgroundQuad(box, props.get(DEF_Z_LOC).get(props.get(IGeomImportSession.DST_LENGTH_UNIT)),
            BACKGROUND_COLOR);
   }

   /** A quad covering the box's x, y extent at height z. */
   public static DisplayGeom createBackgroundQuad(AABox box, double z, Color color)
   {
      final Point3d[] corners = { new Point3d(box.getMinX(), box.getMinY(), z),
            new Point3d(box.getMaxX(), box.getMinY(), z), new Point3d(box.getMaxX(), box.getMaxY(), z),
            new Point3d(box.getMinX(), box.getMaxY(), z) };
      final Mesh quad = new Mesh(Mesh.TRIANGLES, corners, new int[] { 0, 1, 2, 0, 2, 3 });
      return new DisplayGeom(Arrays.asList(new DisplayGeom.Prim(quad, null, color)));
   }

   private static Unit<?> srcUnit(IPropertySet props)
   {
      if (props.isDefined(SRC_LENGTH_UNIT)) {
         return props.get(SRC_LENGTH_UNIT);
      }
      final IUnitSrc src = props.get(LENGTH_UNIT_SRC);
      return src != null ? src.getUnit() : props.get(IGeomImportSession.DST_LENGTH_UNIT);
   }

   /** Asks for the file's length unit and whether to add a background quad. */
   private static class OptionsCard extends AWizardCard<IPropertySet> {

      private final JComboBox<String> d_unit = new JComboBox<String>(UNIT_NAMES);
      private final JCheckBox d_background = new JCheckBox("Add a background under the drawing");

      OptionsCard()
      {
         super("CAD Import Options");
         setLayout(new GridLayout(0, 1));
         final JPanel unitRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
         unitRow.add(new JLabel("Length unit of the file:"));
         unitRow.add(d_unit);
         add(unitRow);
         add(d_background);
      }

      @Override
      public void initFrom(IPropertySet props)
      {
         d_unit.setSelectedIndex(Math.max(0, UNITS.indexOf(srcUnit(props))));
         d_background.setSelected(props.get(BACKGROUND));
      }

      @Override
      public void saveTo(IPropertySet props)
      {
         props.set(SRC_LENGTH_UNIT, UNITS.get(d_unit.getSelectedIndex()));
         props.set(BACKGROUND, d_background.isSelected());
      }
   }
}
