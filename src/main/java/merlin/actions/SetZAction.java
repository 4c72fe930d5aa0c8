/*
 * Moves the selected geometry up or down through a modeless dialog. When run, it reads the valid
 * objects under a read lock, builds their combined Z range and notes whether any object has
 * height, then opens the dialog with the last accepted settings or with the lowest Z. While the
 * dialog is open, a point picked in the model view sets an absolute target height. OK runs a
 * write-locked, undoable step that saves the settings for next time and applies one of three
 * moves: a relative offset, an absolute height, or snapping to a multiple, each of which can also
 * flatten the geometry.
 */
package merlin.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.geom.Geometry;
import merlin.geom.IMerlinGeomSrc;
import merlin.gui.SetZDialog;
import merlin.mv.ModelView;
import merlin.mv.tools.ZPickListener;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.ScaleXform;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.gui.AbstractDlgListener;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.theUtil;

public class SetZAction extends AMerlinOp implements IEventObserver {
    public static final UIHook UI_HOOK = new UIHook(new SetZAction(), Intl.intl("Set Z..."));
    /**
     * Settings saved on each OK and reused when the dialog next opens, so it shows the previous
     * choice; null until the first OK.
     */
    private IPropertySet d_lastProps = null;

    public SetZAction() {
        // Subscribes to selection changes on geometry sources so update re-checks the enabled
        // state; the update(null) below sets that state before any event arrives.
        SelectionObserver.add(this, IMerlinGeomSrc.class);
        update(null);
    }

    @Override
    public void update(Events event) {
        // The event is ignored; the action is enabled whenever at least one valid object exists in
        // the current data.
        setEnabled(!TransformAction.getValidObjs(MerlinApp.getApp().getData()).isEmpty());
    }

    @Override
    public void run(MerlinApp app, MerlinData data) {
        ModelView mv = app.getModelView();
        // These values are captured under the read lock and reused by the OK handler, so the
        // objects moved are the ones selected when the dialog opened, not at OK time.
        final Set<? extends IMerlinObj> transformObjs;
        final double minZ;
        final double maxZ;
        final boolean multiZ;
        //capture some data for reuse
        data.beginRead();
        try {
            transformObjs = TransformAction.getValidObjs(data);

            AABox bounds = new AABox();
            boolean canSetMultiZ = false;
            for(IMerlinGeomSrc src : TransformAction.getGeom(transformObjs)) {
                AABox objBounds = src.getGeom().getBoundingBox(new AABox());
                // Turns true once any object's box has different min and max Z, that is, once an
                // object has height; the dialog receives this as multiZ.
                canSetMultiZ = canSetMultiZ || (objBounds.getMinZ() != objBounds.getMaxZ());
                bounds.add(objBounds);
            }
            multiZ = canSetMultiZ;
            // When the combined box is not valid, both limits fall back to 0.
            minZ = bounds.isValid() ? bounds.getMinZ() : 0;
            maxZ = bounds.isValid() ? bounds.getMaxZ() : 0;
        }
        finally {
            data.endRead();
        }

        SetZDialog dlg = new SetZDialog(app.getMainFrame(), new UnitDouble(minZ, Geometry.LENGTH_UNIT), new UnitDouble(maxZ, Geometry.LENGTH_UNIT), multiZ);

        ZPickListener picker = new ZPickListener() {

            final Set<UnitDouble> pickedHeights = new HashSet<>();

            @Override
            public void pointPicked(IMerlinGeomSrc pickedObj, UnitPoint3D v3d) {
                // Saves the current dialog state first so the user's other edits survive,
                // overrides only the mode and target height, then reloads; picking a point at z =
                // 3.2 selects absolute mode with target 3.2.
                IPropertySet props = dlg.save();

                //the picked point is used as an absolute target location
                props.set(SetZDialog.PROP_MOVE_OPTION, SetZDialog.MoveOption.MOVE_ABS);
                props.set(SetZDialog.PROP_MOVE_TO_LOCATION, v3d.zu());

                dlg.load(props);
            }

            @Override
            public void stopPicking() {
            }
        };

        //get the previous settings
        IPropertySet props;
        // After the first OK, the same property set object saved then is loaded again.
        if (d_lastProps != null)
            props = d_lastProps;
        else {
            props = new PropertySet();
            //default to the lowest location:
            props.set(SetZDialog.PROP_MOVE_OPTION, SetZDialog.MoveOption.MOVE_ABS);
            props.set(SetZDialog.PROP_MOVE_TO_LOCATION, new UnitDouble(minZ, Geometry.LENGTH_UNIT));
        }
        dlg.load(props);

        dlg.addDlgListener(new AbstractDlgListener() {
            @Override
            public void okPressed() {
                // The change runs as its own operation, with the write lock held around the whole
                // undo block.
                UIHook.run(null, "SetZAction", new AMerlinOp() {
                    @Override
                    public void run(MerlinApp app, MerlinData data) {
                        data.beginWrite();
                        try {
                            Undo.begin(Intl.intl("Set Z"));
                            // Saved before setZ so that the next dialog opens with exactly these
                            // settings.
                            d_lastProps = dlg.save();
                            setZ(app, data, transformObjs, d_lastProps);
                            Undo.end(data);
                        }
                        finally {
                            data.endWrite();
                        }
                    }
                }, 0);
                // Point picking ends after the operation is handed off; cancel and close also end
                // it, so picking does not outlive the dialog.
                mv.stopChoosingPoints();
            }

            @Override
            public void cancelPressed() {
                mv.stopChoosingPoints();
            }

            @Override
            public void closePressed() {
                mv.stopChoosingPoints();
            }
        });
        dlg.doModeless();

        // Picking starts only after the dialog is shown, and the start goes through data.ui.
        data.ui(() -> mv.startChoosingPoints(picker));
    } //end run

    /**
     * Moves every geometry source found in objs according to the dialog settings; except for the
     * non-flattened relative move, each geometry gets its own transform computed from its own
     * bounds.
     */
    private static void setZ(MerlinApp app, MerlinData data, Collection<? extends IMerlinObj> objs, IPropertySet props) {
        boolean setFlatten = props.get(SetZDialog.PROP_FLATTEN);

        // Builds a transform that combines a Z scale with a translation to zHeight; a Z scale of
        // exactly 0 cannot be inverted, so geometry that passes invertibleFilter gets the factor
        // 1e-09 and all other geometry gets 0.
        BiFunction<Double, Boolean, ITransform> flattenXform = (zHeight, invertible) -> {
            double scaleZ = (invertible) ? 1e-09 : 0;
            return TransformUtil.translate(0, 0, zHeight).concatenate(new ScaleXform(1, 1, scaleZ));
        };

        Predicate<IMerlinGeomSrc> invertibleFilter = TransformAction.getInvertibleTransformFilter();

        {
            switch (props.get(SetZDialog.PROP_MOVE_OPTION)) {
                case MOVE_REL: {
                    //move every object by the offset
                    UnitDouble dz = props.get(SetZDialog.PROP_OFFSET_LOCATION);

                    // Without flattening, every object shares this one translation in a single
                    // call; with dz = 2, a box spanning Z 1..3 ends at 3..5.
                    ITransform trans = TransformUtil.translate(0, 0, dz.get(Geometry.LENGTH_UNIT));
                    if (!setFlatten) {
                        TransformAction.transform(app, data, objs, 0, trans);
                    } else {
                        //flatten transform for each component:
                        List<IMerlinGeomSrc> allGeoms = new ArrayList<>(TransformAction.getGeom(objs));
                        for (IMerlinGeomSrc obj : allGeoms) {
                            AABox bounds = obj.getBounds();

                            // Each geometry is flattened at its own minimum Z and combined with
                            // the shared offset, so objects at different heights stay at different
                            // heights.
                            ITransform flatXform = flattenXform.apply(bounds.getMinZ(), invertibleFilter.test(obj));

                            ITransform finalTrans = trans.concatenate(flatXform);

                            TransformAction.transform(app, data, Arrays.asList((IMerlinObj) obj), 0, finalTrans);
                        }
                    }
                    break;
                }

                case MOVE_ABS: {
                    //Set to a certain height : we add the difference between the min and drop height
                    UnitDouble targetZ = props.get(SetZDialog.PROP_MOVE_TO_LOCATION);

                    List<IMerlinGeomSrc> gObjs = new ArrayList<>(TransformAction.getGeom(objs));

                    if (setFlatten) {

                        ITransform flatTrans;
                        // All geometry is flattened to the same target height in two batches:
                        // first the geometry that passes invertibleFilter with the nonzero scale,
                        // then the rest with scale 0.
                        flatTrans = flattenXform.apply(targetZ.get(Geometry.LENGTH_UNIT), true);
                        TransformAction.transform(app, data, theUtil.filter(theUtil.filter(gObjs, invertibleFilter), IMerlinObj.class), 0, flatTrans);

                        flatTrans = flattenXform.apply(targetZ.get(Geometry.LENGTH_UNIT), false);
                        TransformAction.transform(app, data, theUtil.filter(theUtil.filter(gObjs, invertibleFilter.negate()), IMerlinObj.class), 0, flatTrans);
                    } else {
                        for (IMerlinGeomSrc gObj : new ArrayList<>(TransformAction.getGeom(objs))) {
                            AABox bounds = gObj.getBounds();
                            // The bottom of each object is moved onto the target; with target 10
                            // and min Z 2.5, the object rises by 7.5, and objects that start at
                            // different heights all end with their bottoms at 10.
                            double diff = targetZ.get(Geometry.LENGTH_UNIT) - bounds.getMinZ();

                            ITransform trans = TransformUtil.translate(0, 0, diff);

                            TransformAction.transform(app, data, Arrays.asList((IMerlinObj) gObj), 0, trans);
                        }
                    }
                    break;
                }

                case MOVE_TO_MULTIPLE: {

                    // The offset and the multiple are both read in the geometry length unit.
                    double multipleOffset = props.get(SetZDialog.PROP_MULTIPLE_OFFSET).get(Geometry.LENGTH_UNIT);
                    double multiple = props.get(SetZDialog.PROP_MULTIPLE_SCALE).get(Geometry.LENGTH_UNIT);

                    // for each object
                    for (IMerlinGeomSrc obj : new ArrayList<>(TransformAction.getGeom(objs))) {

                        AABox bounds = obj.getBounds();

                        //Round height objects by multiple
                        double zh = bounds.getMinZ();
                        // Snaps the bottom to the nearest offset plus a whole number of multiples;
                        // with min Z 2.7, offset 0.5 and multiple 1: (2.7 - 0.5) / 1 = 2.2, which
                        // rounds to 2, so z = 2.5 and the object moves by -0.2. Math.round sends
                        // exact halves upward.
                        double r = (zh - multipleOffset) / multiple;
                        r = Math.round(r) * multiple;
                        double z = r + multipleOffset;
                        ITransform xform = null;
                        if(setFlatten) {
                            // With flattening, the object is collapsed at the snapped height
                            // instead of being translated.
                            xform = flattenXform.apply(z, invertibleFilter.test(obj));
                        }
                        else {
                            xform = TransformUtil.translate(0, 0, z-zh);
                        }

                        TransformAction.transform(app, data, Arrays.asList((IMerlinObj) obj), 0, xform);
                    }
                    break;
                }
            }
        }
    }

    @FunctionalInterface
    private static interface TriFunction<T1, T2, T3, R> {
        public R accept(T1 t1, T2 t2, T3 t3);
    }

}// end class
