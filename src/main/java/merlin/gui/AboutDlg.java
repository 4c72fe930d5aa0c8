package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

import merlin.Intl;
import merlin.PathfinderLM;
import merlin.Version;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.MultiLineLabel;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiURLLabel;

public class AboutDlg extends guiDialog
{

    public AboutDlg(JFrame parent, PathfinderLM lm)
    {
        // The title comes from Version.FULL_NAME, and OK is the only standard button requested;
        // Disclaimer and Credits are added by hand further down.
        super(parent, Version.FULL_NAME, OK);

        guiPanel canvas = newCanvas(false);

        GridBagHelper helper = new GridBagHelper(canvas, false);
        helper.d_indent = 12;
        // Row spacing is zero because vertical gaps come only from addEmptyRow, which inserts a
        // 12-pixel strut.
        helper.d_rowSpace = 0;

        addEmptyRow(helper);
        helper.addIdentRow(new Object[]
        {
            String.format("%s: %s %s", Intl.intl("Revision"), "2016.1.0425", Version.BITS),
            0
        });
        // The revision row is added before indent(), so only the rows after it are indented.
        helper.indent();
        addEmptyRow(helper);

        helper.addRow(new Object[]
        {
            new guiLabel(guiUtil.loadMerlinIcon("pathfinder_logo_title_48.png"))
        });
        addEmptyRow(helper);

        String developedBy = Intl.intl("Developed by Thunderhead Engineering Consultants, Inc.");
        // Wrapped with init only, not lbl, so the link stays a single guiURLLabel but still gets
        // the transparent background.
        Component webLink = init(new guiURLLabel("http://www.acme-sim.example"));
        Component copyright = lbl(Intl.intl("Copyright (c) 2013 All Rights Reserved."));
        Component licenseDesc = lbl(lm.getDescription());

        Runtime rt = Runtime.getRuntime();
        // Runtime reports bytes, so each figure is divided by 1024 twice with integer truncation;
        // for example 268,435,456 bytes becomes 256 MB and 1,572,864 bytes becomes 1 MB. The three
        // values are read once at construction and do not update while the dialog is open.
        Component memory = lbl(String.format(Intl.intl("Free Java Memory:  %d MB\nJava Memory Limit:  %d MB\nJava Max Memory:  %d MB"),
                rt.freeMemory() / 1024 / 1024,
                rt.totalMemory() / 1024 / 1024,
                rt.maxMemory() / 1024 / 1024));

        helper.addFilledRow(developedBy);
        helper.addFilledRow(webLink);
        addEmptyRow(helper);
        helper.addFilledRow(copyright);
        helper.addFilledRow(licenseDesc);
        addEmptyRow(helper);
        helper.addFilledRow(memory);
        addEmptyRow(helper);
        helper.addRow(new Object[]
        {
            new guiLabel(thunderheadeng.gui.guiUtil.loadTeciIcon("teci_logo.png")),
            0
        });
        addEmptyRow(helper);
        helper.finalizeRows();

        getDialogPane().add(canvas, BorderLayout.CENTER);

        // Fetches the OK button the superclass created for the OK flag, so it can be placed last
        // in the button row and made the default.
        JButton ok = getButton(OK);

        JButton dis = new JButton(Intl.intl("Disclaimer"));
        dis.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                showDisclaimer();
            }
        });

        JButton credits = new JButton(Intl.intl("Credits"));
        credits.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                showCredits();
            }
        });

        setButtons(new JComponent[]
        {
            dis, credits, ok
        });
        // Making OK the root pane's default button lets Enter activate it.
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Opens a second dialog, owned by this one and built on the padded canvas, that lists the open
     * source libraries used and the sources of textures and models; doModal shows it with its
     * single OK button.
     */
    private void showCredits()
    {
        guiDialog dlg = new guiDialog(this, Intl.intl("Credits"), OK);
        guiPanel canvas = newCanvas(true);
        GridBagHelper helper = new GridBagHelper(canvas, false);

        helper.d_rowSpace = 0;

        String libraries = Intl.intl("Pathfinder uses the following open source libraries:\n")
                + "        FreeImage v3.11.0\n"
                + "        FreeType v2.2.1\n"
                + "        FTGL v2.15\n"
                + "        VTK v6.3.0\n"
                + "        wxWidgets v2.8.3";

        helper.addFilledRow(lbl(libraries));
        addEmptyRow(helper);
        helper.addFilledRow(lbl(Intl.intl("Pathfinder includes textures, 3D models, and animations from the following:")));

        // The leading string of spaces indents the logo row to line up with the indented library
        // names above it.
        helper.addRow(new Object[]
        {
            "        ", new guiLabel(guiUtil.loadMerlinIcon("axyz_logo32.png")),
            "(aXYZ design)",
            0
        });
        helper.addRow(new Object[]
        {
            "        ", "GameTextures.com"
        });

        helper.finalizeRows();

        dlg.getDialogPane().add(canvas, BorderLayout.CENTER);
        dlg.doModal();
    }

    /**
     * Shows a fixed-text information box; the embedded newlines split the message into lines, and
     * JOptionPane blocks until the user dismisses it.
     */
    private void showDisclaimer()
    {
        String disclaimer = "Acme Simulation makes no warranty, expressed or implied, to \n"
                + "users of Pathfinder, and accepts no responsibility for its use. Users of Pathfinder\n"
                + "assume sole responsibility under Federal law for determining the appropriateness\n"
                + "of its use in any particular application, for any conclusions drawn from the\n"
                + "results of its use, and for any actions taken or not taken as a result of\n"
                + "analyses performed using these tools.";
        JOptionPane.showMessageDialog(this, disclaimer, Intl.intl("Disclaimer"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Adds an empty row to the GridBagHelper.
     */
    private static void addEmptyRow(GridBagHelper helper)
    {
        // The 12-pixel vertical strut gives every gap in these dialogs the same height, since both
        // helpers set d_rowSpace to 0.
        helper.addRow(new Object[]
        {
            Box.createVerticalStrut(12), 0
        });
    }

    /**
     * Builds, initializes, and returns a new MultiLineLabel.
     */
    private static JComponent lbl(String s)
    {
        MultiLineLabel ret = init(new MultiLineLabel(s));
        // Every block label gets the same 50-column width.
        ret.setColumns(50);
        return ret;
    }

    // --------------------------------------------------------------------------------
    /**
     * Initializes the Component for use in this dialog. The transparent background is
     * the primary intent of the method.
     */
    private static <T extends Component> T init(T comp)
    {
        // An alpha of 0 makes the background fully transparent, so the white canvas from newCanvas
        // shows behind the component.
        comp.setBackground(new Color(1.0F, 1.0F, 1.0F, 0.0F));
        return comp;
    }

    private static guiPanel newCanvas(boolean include3mmPadding)
    {
        guiPanel canvas = new guiPanel();
        canvas.setBackground(Color.WHITE);
        Border b = BorderFactory.createLineBorder(Color.BLACK);
        // The padded variant, used by the credits dialog, adds a 6-pixel empty inset inside the
        // black line border; the main about canvas gets only the line.
        if (include3mmPadding)
        {
            b = BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(6, 6, 6, 6));
        }
        canvas.setBorder(b);
        return canvas;
    }

}
