/*
 * Lays out the update-check dialog: a splash image beside the version panel, which is built from a
 * remote version source. The inherited button panel is moved into a bottom strip next to the
 * check-on-open box. Both d_updates and d_checkOnStartCB are inherited fields; the checkbox must
 * already exist when init runs, while d_updates is created here.
 */
package merlin.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.Box;

import merlin.Intl;
import merlin.PathfinderLM;

import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.VersionUtil;

public class CheckForUpdatesDlg extends VersionUtil.ACheckForUpdatesDlg
{

    public CheckForUpdatesDlg(Window w, boolean checkOnOpen)
    {
        super(w, Intl.intl("Check For Updates"), checkOnOpen);
    }

    @Override
    protected void init(boolean checkOnOpen)
    {
        d_updates = VersionUtil.buildPanel(PathfinderLM.getInstance(), "2016.1.0425",
                new VersionUtil.URLVersionSource("http://updates.acme-sim.example/version.json", "Pathfinder"));

        d_checkOnStartCB.setSelected(checkOnOpen);
        guiPanel content = getDialogPane();
        content.setLayout(new GridBagLayout());
        GridBagUtil.add(content, new guiLabel(guiUtil.loadMerlinIcon("pathfinderSplash2.png")),
                0, 0, 1, 1, 0, 0, 0,
                18, 0, 0.0, 0.0, GridBagConstraints.NORTHWEST);
        GridBagUtil.add(content, d_updates,
                1, 0, 1, 1, 0, 0, 0,
                0, GridBagConstraints.BOTH, 0.0, 0.0, GridBagConstraints.NORTHWEST);
        GridBagUtil.addGlue(content);

        // move button panel:
        super.getContentPane().remove(super.getButtonPanel());

        // and put it alongside the 'check on open'
        guiPanel bottom = new guiPanel(new GridBagLayout());
        GridBagUtil.add(bottom, d_checkOnStartCB,
                0, 0, 1, 1, 6, 12, 0, 12,
                0, 0.0, 0.0);
        // The glue is the only cell in this strip with horizontal weight, so it takes the spare
        // width and pushes the buttons to the right edge.
        GridBagUtil.add(bottom, Box.createGlue(),
                1, 0, 1, 1, 0, 0, 0, 0,
                GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        GridBagUtil.add(bottom, getButtonPanel(),
                2, 0, 1, 1, 0, 12, 0, 0,
                0, 0.0, 0.0);
        super.getContentPane().add(bottom, BorderLayout.SOUTH);

        // pack runs after the button panel has been moved, so the dialog is sized for the final
        // layout.
        pack();
    }

}
