/*
 * Specializes ManagerDlg for occupant profiles by supplying a ProfilesPanel editor and New, Rename
 * and Delete actions. The actions are enabled according to whether init has supplied a manager and
 * according to the list selection. When the editor was modified, validation may warn that agents
 * whose profile inherits from the edited one carry local overrides; this warning never blocks.
 * Static helpers ask for a name, through data.ui, until the user gives a non-empty name not
 * already in use or cancels. The New action saves pending edits, adds the profile inside a write
 * lock, then refreshes the list and selects the new profile.
 */
package merlin.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.MerlinPrefs;
import merlin.actions.AMerlinOp;
import merlin.actions.NewProfile;
import merlin.actions.UIHook;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccProfile;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.Pair;

/**
 * Manages the application profiles.
 */
public class ProfilesDlg extends ManagerDlg<OccProfile, ManagerDlg.IManager<OccProfile>> {
    
    private final IEditor<OccProfile> d_editor;
    /**
     * The order is fixed: index 0 New, 1 Rename, 2 Delete, as indexed by updateActions.
     */
    private final Action[] d_actions;
    /**
     * Null until init; while null, all actions are disabled.
     */
    private ManagerDlg.IManager<OccProfile> d_mgr;
    
    
    public ProfilesDlg(JFrame parent, UnitSystem us) {
        super(parent, Intl.intl("Edit Profiles"));
        d_editor = new ProfilesPanel(parent);
        d_actions = new Action[] { new NewAction(), new RenameAction(), new DeleteAction() };
        updateActions();
    }
    
    /**
     * The modified flag is sampled before base validation, and the profile check below runs only
     * if the editor was modified at that point.
     */
    @Override
    protected boolean validateEditor(IEditor<OccProfile> editor, boolean prompt, boolean canThrow) {

        // figure out if it's even modified, so we don't waste the user's time
        boolean isMod = d_editor.isModified();

        if (!super.validateEditor(editor, prompt, canThrow)) {
            return false;
        }
        
        if (isMod) {
            // Checks the selected profile; with no selection the item is null and the extra check
            // is skipped.
            int ix = getList().getSelectedIx();
            OccProfile item = getList().getItem(ix);

            if (item != null && !validateProfile(item, prompt, canThrow)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Performs additional validation for the "source" profile being modified.
     * Override to make further checks. This method won't be called unless the
     * editor panel is modified.
     */
    protected boolean validateProfile(OccProfile occ, boolean prompt, boolean canThrow) {

        // Without prompting nothing is checked; the method also returns true after any warning, so
        // it never rejects.
        if (!prompt) {
            return true; // no need to check
        }

        // skip if the user asked not to be reminded again
        if (MerlinPrefs.getBoolean(MerlinPrefs.ShowCustomProfilesWarning)) {
            // iterate over egress agents to see if any inherit from this profile
            // and have custom profile parameters defined
            getMerlinData().beginRead();
            try {
                List<EgressAgent> influenced = new ArrayList<EgressAgent>();
                for (EgressAgent agent : getMerlinData().agents.getDeepMembers(EgressAgent.class)) {
                    // Identity comparison: only agents whose profile's direct parent is this exact
                    // object count, and only those with at least one local parameter.
                    if (agent.getProfile().getProfParent() == occ) {
                        if (agent.getProfile().getNumLocal() > 0) {
                            influenced.add(agent);
                        }
                    }
                }
                if (!influenced.isEmpty()) {
                    String msg;
                    // One affected agent is named; two or more are reported as a count.
                    if (influenced.size() == 1) {
                        EgressAgent agent = influenced.get(0);
                        msg = String.format(
                            Intl.intl("Occupant \"%s\" has custom profile parameters defined and might not be<br>affected by the profile changes."),
                            agent.getName());
                    } else {
                        msg = String.format(
                            Intl.intl("%d occupants have custom profile parameters defined and might not be<br>affected by the profile changes."),
                            influenced.size());
                    }
                    // The HTML wrapper lets the <br> in the translated text render as a line
                    // break.
                    msg = "<html>"+msg+"</html>";
                    
                    guiCheckBox cb = new guiCheckBox(Intl.intl("Do not show this message again."));
                    guiPanel user = new guiPanel();
                    GridBagHelper helper = new GridBagHelper(user);
                    helper.addFilledRow(msg);
                    helper.addFilledRow(cb);
                    helper.finalizeRows();
                    
                    JOptionPane.showMessageDialog(this, user, Intl.intl("Custom Agents"),
                        JOptionPane.WARNING_MESSAGE);
                    // Ticking the box turns the preference off, so the warning is skipped on later
                    // validations.
                    MerlinPrefs.set(MerlinPrefs.ShowCustomProfilesWarning, !cb.isSelected());
                }
            } finally {
                // Releases the read lock even if building or showing the warning throws.
                getMerlinData().endRead();
            }
        }

        return true;
    }
    
    /**
     * Rename needs a selection, and Delete also needs more than one profile, so the list cannot be
     * emptied through this dialog.
     */
    public void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1 &&
            getList().getNumItems() > 1);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }
    
    /**
     * The manager is stored before base init and updateActions so that both see it.
     */
    public void init(MerlinData data, ManagerDlg.IManager<OccProfile> mgr, OccProfile selectedProf) {
        d_mgr = mgr;
        super.init(data, d_mgr, d_editor, d_actions);
        updateActions();
        if (selectedProf != null) {
            getList().select(selectedProf);
        }
    }
    
    /**
     * The given component is used to get a top-level ancestor.
     * @return name or null if modal op is cancelled
     */
    public static String promptForName(Component c, MerlinData data, String initName) {
        // Only the name is returned; in rename mode the base profile part is always null.
        Pair<String, OccProfile> result = promptForNameOnEQ(data, c, initName, getInUseNames(data), false);
        return result != null ? result.v1 : null;
    }
    
    /**
     * The given component is used to get a top-level ancestor.
     * @return name and base profile, or null if modal op is cancelled
     */
    public static Pair<String, OccProfile> promptForNewProf(Component c, MerlinData data, String initName) {
        return promptForNameOnEQ(data, c, initName, getInUseNames(data), true);
    }
    
    /**
     * Collects each profile's name; a LinkedHashSet drops duplicates.
     */
    private static Set<String> getInUseNames(MerlinData data) {
        Set<String> names = new LinkedHashSet<String>();
        for (ICompElement elt : data.profiles.getMembers()) {
            names.add((String) elt.getProperty(OccProfile.PROP_NAME));
        }
        return names;
    }
    
    private static Pair<String, OccProfile> promptForNameOnEQ(MerlinData data, final Component owner,
        final String initName, final Collection<String> inUse, final boolean doNew) {
        // The prompt is wrapped in a Callable and run through data.ui, whose result is returned as
        // is.
        return data.ui(new Callable<Pair<String, OccProfile>>() {
            public Pair<String, OccProfile> call() throws Exception {
                return promptForName(owner, initName, inUse, doNew);
            }
        });
    }

    /**
     * The given component is used to get a top-level ancestor.
     * @param inUse names already taken; the initial name is still permitted
     * @return name or null if op is cancelled
     */
    private static Pair<String, OccProfile> promptForName(Component c, String initName, Collection<String> inUse, boolean doNew) {
        // Stays null unless doNew, where the New dialog supplies the base profile.
        OccProfile prof = null;
        // prompt and re-prompt until valid name entered, or cancelled by user
        String name;
        boolean isNameOk, isSameName, isInUse;
        do {
            if (doNew) {
                // NewDlg needs a Window, so a plain component is replaced by its window ancestor.
                Window win = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
                NewDlg dlg = new NewDlg(win, MerlinApp.getApp().getData(),
                    Intl.intl("New Profile"), initName, OccProfile.class);
                if (dlg.doModal() == OK) {
                    name = dlg.getName();
                    prof = (OccProfile) dlg.getBaseObject();
                } else {
                    return null; // user cancelled
                }
            } else {
                name = JOptionPane.showInputDialog(c, Intl.intl("Name"), initName);
                // user cancelled?
                if (name == null) {
                    return null;
                }
            }
            
            // Empty names are rejected, and the initial name is accepted even if in use. For
            // example, with initName "Adult" and inUse {"Adult","Child"}, entering "Adult" is
            // accepted, while "Child" or "" shows an error and prompts again with initName.
            isNameOk = name.length() > 0;
            isSameName = initName.equals(name);
            isInUse = inUse.contains(name);
            
            if (!isNameOk) {
                JOptionPane.showMessageDialog(c, Intl.intl("Please provide a name."),
                    Intl.intl("Invalid Entry"), JOptionPane.ERROR_MESSAGE);
            } else if (!isSameName && isInUse) {
                JOptionPane.showMessageDialog(c, Intl.intl("The name \"") + name + Intl.intl("\" is already in use."),
                    Intl.intl("Invalid Entry"), JOptionPane.ERROR_MESSAGE);
            }
        } while (!isNameOk || (!isSameName && isInUse));
        
        return new Pair<String, OccProfile>(name, prof);
    }
    
    /**
     * Assumes a selected item, which updateActions guarantees by enabling this action only when
     * the selection index is not -1.
     */
    private class RenameAction extends AbstractAction {
        public RenameAction() {
            super(Intl.intl("Rename..."));
        }
        
        public void actionPerformed(ActionEvent e) {
            int ix = getList().getSelectedIx();
            OccProfile item = getList().getItem(ix);
            MerlinData data = getMerlinData();
            String curName = item.getProperty(OccProfile.PROP_NAME);
            String newName = promptForName(ProfilesDlg.this, data, curName);
            
            // A cancelled or unchanged name causes no rename and no refresh.
            if (newName != null && !newName.equals(curName)) {
                // rename in the profile list
                List<OccProfile> toRename = Arrays.asList(item);
                // Fully qualified because the inner class has the same simple name.
                merlin.actions.RenameAction.rename(data, toRename, newName);
                // update the UI
                getList().updateModelView(d_mgr);
                updateActions();
            }
        }
    }
    
    private class NewAction extends AbstractAction {
        public NewAction() {
            super(Intl.intl("New..."));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // give pending editor changes a chance to be saved first
            if (!preSave()) {
                // Stops if pending editor changes cannot be saved, so they are not lost when the
                // selection moves to the new profile.
                return;
            }

            // extract a unique suggested name from all profiles
            MerlinData data = getMerlinData();
            // The generator supplies the suggested default name.
            String name = data.profNameGen.getCurrentName();
            
            // prompt for a new name
            final Pair<String, OccProfile> profName = promptForNewProf(ProfilesDlg.this, data, name);
            if (profName == null) {
                return; // user cancelled
            }
            
            // add the profile
            final OccProfile[] newProf = new OccProfile[1];
            // The one-element array carries the result out of the anonymous class; the write lock
            // surrounds the addition and is released in finally.
            AMerlinOp add = new AMerlinOp() {
                public void run(MerlinApp app, MerlinData data) {
                    data.beginWrite();
                    try {
                        newProf[0] = NewProfile.addProfile(data, profName.v2, profName.v1);
                    } finally {
                        data.endWrite();
                    }
                }
            };
            UIHook.run(UIHook.getComponent(e), "ProfilesDlg.NewAction", add, 2);
            
            // Relies on UIHook.run having completed the operation before it returns.
            assert newProf[0] != null;
            
            // update panel
            getList().updateModelView(d_mgr);
            
            // select new profile
            getList().select(newProf[0]);
            
            // the editor now shows the new profile unchanged
            d_editor.getEditorPanel().setModified(false);
            // Refreshes enablement now that the list has one more item and a selection.
            updateActions();
        }
    }
}
