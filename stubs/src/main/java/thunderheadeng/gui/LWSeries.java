// Stand-in for the maker's GUI library (thunderheadeng.gui.LWSeries): a line series of a Graph whose points are
// made on open() from an index stream and x and y functions of the index.
package thunderheadeng.gui;

import java.awt.Color;
import java.util.Arrays;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public class LWSeries {
    private final Supplier<IntStream> d_indices;
    private final Supplier<IntToDoubleFunction> d_xs, d_ys;
    final String d_label;
    final Color d_color;
    /** legend font size (points), marker size (pixels, 0: none), line width (pixels) */
    final int d_fontSize, d_marker, d_lineWidth;
    double[] d_x = {}, d_y = {};

    public LWSeries(Supplier<IntStream> indices, Supplier<IntToDoubleFunction> xs, Supplier<IntToDoubleFunction> ys,
            String label, Color color, int fontSize, int marker, int lineWidth) {
        d_indices = indices;
        d_xs = xs;
        d_ys = ys;
        d_label = label;
        d_color = color;
        d_fontSize = fontSize;
        d_marker = marker;
        d_lineWidth = lineWidth;
    }

    /** Computes the points. */
    public void open() {
        int[] idx = d_indices.get().toArray();
        d_x = Arrays.stream(idx).mapToDouble(d_xs.get()).toArray();
        d_y = Arrays.stream(idx).mapToDouble(d_ys.get()).toArray();
    }

    /** Drops the points. */
    public void close() {
        d_x = new double[0];
        d_y = new double[0];
    }

    public double getMinX() { return Arrays.stream(d_x).min().orElse(0); }
    public double getMaxX() { return Arrays.stream(d_x).max().orElse(1); }
    public double getMinY() { return Arrays.stream(d_y).min().orElse(0); }
    public double getMaxY() { return Arrays.stream(d_y).max().orElse(1); }
}
