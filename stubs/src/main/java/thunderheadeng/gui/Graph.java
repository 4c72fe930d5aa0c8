// Stand-in for the maker's GUI library (thunderheadeng.gui.Graph): an x-y line graph of LWSeries drawn with
// Java2D: title, axes with ticks and titles, the series clipped to the plot area, and a legend.
package thunderheadeng.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import thunderheadeng.util.Global;

public class Graph extends JComponent {
    private static final int TICKS = 5;

    private final List<LWSeries> d_series = new CopyOnWriteArrayList<>();
    private String d_title = "", d_xTitle = "", d_yTitle = "";
    private boolean d_autoRangeX, d_autoRangeY, d_legendVisible;

    public void setTitle(String title) { d_title = title; }
    public void setXTitle(String title) { d_xTitle = title; }
    public void setYTitle(String title) { d_yTitle = title; }
    /** With auto range an axis spans the series' min..max; without, 0..1. */
    public void setAutoRangeX(boolean auto) { d_autoRangeX = auto; }
    public void setAutoRangeY(boolean auto) { d_autoRangeY = auto; }
    public void setLegendVisible(boolean visible) { d_legendVisible = visible; }
    public void addSeries(LWSeries s) { d_series.add(s); }
    public void removeSeries(LWSeries s) { d_series.remove(s); }

    /** {min, max} of the axis; never empty. */
    private double[] range(boolean auto, boolean x) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        if (auto)
            for (LWSeries s : d_series) {
                min = Math.min(min, x ? s.getMinX() : s.getMinY());
                max = Math.max(max, x ? s.getMaxX() : s.getMaxY());
            }
        if (min > max)
            return new double[] { 0, 1 };
        return min == max ? new double[] { min - 1, max + 1 } : new double[] { min, max };
    }

    /** A round step (1, 2 or 5 times a power of ten) giving about TICKS ticks over span. */
    private static double niceStep(double span) {
        double raw = span / TICKS, mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        return (n < 1.5 ? 1 : n < 3 ? 2 : n < 7 ? 5 : 10) * mag;
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.BLACK);
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        Rectangle plot = new Rectangle(3 * h + 40, 2 * h, 0, 0);
        plot.width = getWidth() - plot.x - 20;
        plot.height = getHeight() - plot.y - 3 * h;
        if (plot.width <= 0 || plot.height <= 0)
            return;
        double[] rx = range(d_autoRangeX, true), ry = range(d_autoRangeY, false);
        AffineTransform toScreen = new AffineTransform(plot.width / (rx[1] - rx[0]), 0, 0,
                -plot.height / (ry[1] - ry[0]), plot.x - rx[0] * plot.width / (rx[1] - rx[0]),
                plot.y + plot.height + ry[0] * plot.height / (ry[1] - ry[0]));

        g.drawString(d_title, (getWidth() - fm.stringWidth(d_title)) / 2, h);
        g.draw(plot);
        double sx = niceStep(rx[1] - rx[0]), sy = niceStep(ry[1] - ry[0]);
        for (long k = (long) Math.ceil(rx[0] / sx); k * sx <= rx[1] + sx * 1e-9; k++) {
            int px = (int) Math.round(toScreen.transform(new Point2D.Double(k * sx, ry[0]), null).getX());
            String xl = Global.format(k * sx);
            g.drawLine(px, plot.y + plot.height, px, plot.y + plot.height + 4);
            g.drawString(xl, px - fm.stringWidth(xl) / 2, plot.y + plot.height + 4 + h);
        }
        for (long k = (long) Math.ceil(ry[0] / sy); k * sy <= ry[1] + sy * 1e-9; k++) {
            int py = (int) Math.round(toScreen.transform(new Point2D.Double(rx[0], k * sy), null).getY());
            String yl = Global.format(k * sy);
            g.drawLine(plot.x - 4, py, plot.x, py);
            g.drawString(yl, plot.x - 6 - fm.stringWidth(yl), py + fm.getAscent() / 2);
        }
        g.drawString(d_xTitle, plot.x + (plot.width - fm.stringWidth(d_xTitle)) / 2, getHeight() - h / 2);
        Graphics2D gy = (Graphics2D) g.create();
        gy.translate(h, plot.y + (plot.height + fm.stringWidth(d_yTitle)) / 2);
        gy.rotate(-Math.PI / 2);
        gy.drawString(d_yTitle, 0, 0);
        gy.dispose();

        Graphics2D gp = (Graphics2D) g.create();
        gp.clip(plot);
        for (LWSeries s : d_series) {
            double[] xs = s.d_x, ys = s.d_y;
            Path2D.Double path = new Path2D.Double();
            for (int i = 0; i < xs.length; i++) {
                if (i == 0)
                    path.moveTo(xs[i], ys[i]);
                else
                    path.lineTo(xs[i], ys[i]);
            }
            gp.setColor(s.d_color);
            gp.setStroke(new BasicStroke(s.d_lineWidth));
            gp.draw(toScreen.createTransformedShape(path));
            int m = s.d_marker;
            for (int i = 0; m > 0 && i < xs.length; i++) {
                double[] p = { xs[i], ys[i] };
                toScreen.transform(p, 0, p, 0, 1);
                gp.fillRect((int) p[0] - m / 2, (int) p[1] - m / 2, m, m);
            }
        }
        if (d_legendVisible) {
            int y = plot.y + 4;
            for (LWSeries s : d_series) {
                gp.setFont(gp.getFont().deriveFont(Font.PLAIN, (float) s.d_fontSize));
                FontMetrics lfm = gp.getFontMetrics();
                int x = plot.x + plot.width - lfm.stringWidth(s.d_label) - 30;
                y += lfm.getHeight();
                gp.setColor(s.d_color);
                gp.drawLine(x, y - lfm.getAscent() / 2, x + 20, y - lfm.getAscent() / 2);
                gp.setColor(Color.BLACK);
                gp.drawString(s.d_label, x + 24, y);
            }
        }
        gp.dispose();
        g.dispose();
    }
}
