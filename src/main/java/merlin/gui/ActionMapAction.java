/*
 * Exposes an action from a component's action map under a new name, rebuilding each event so that
 * the wrapped action sees that component as its source.
 */
package merlin.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * An AbstractAction that forwards to an action from a component's action map,
 * using that component as the event source.
 */
public class ActionMapAction extends AbstractAction
{

    private Action originalAction;
    private JComponent component;
    private String actionCommand = "";

    public ActionMapAction(String name, JComponent component, String originalActionKey)
    {
        super(name);
        originalAction = component.getActionMap().get(originalActionKey);
        // Failing in the constructor surfaces a missing key at setup time instead of as a
        // NullPointerException when the action fires.
        if (originalAction == null)
        {
            throw new IllegalArgumentException("no Action for action key: " + originalActionKey);
        }

        this.component = component;
    }

    public void setActionCommand(String cmd)
    {
        actionCommand = cmd;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The incoming event's timestamp and modifiers are kept, but its source and command are
        // replaced by the component and actionCommand, which stays empty unless setActionCommand
        // was called.
        originalAction.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED,
                actionCommand, e.getWhen(), e.getModifiers()));
    }

}
