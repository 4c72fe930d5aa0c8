// Stand-in for the maker's GUI library (thunderheadeng.gui.LWSeries): a line series of a Graph whose points are
// produced on open() from an index stream and x/y functions of the index.
package thunderheadeng.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public class LWSeries
{
    private final Supplier<IntStream> d_indices;
    private final Supplier<IntToDoubleFunction> d_xs, d_ys;
    private final String d_label;
    private final Color d_color;
    private final int d_legendFontSize, d_marker, d_lineWidth;
    private double[] d_x = new double[0], d_y = new double[0];

    /**
     * @param legendFontSize point size of the label in the legend
     * @param marker 0: no point markers, else the markers' size in pixels
     * @param lineWidth width of the line in pixels
     */
    public LWSeries(Supplier<IntStream> indices, Supplier<IntToDoubleFunction> xs, Supplier<IntToDoubleFunction> ys,
            String label, Color color, int legendFontSize, int marker, int lineWidth)
    {
        d_indices = indices;
        d_xs = xs;
        d_ys = ys;
        d_label = label;
        d_color = color;
        d_legendFontSize = legendFontSize;
        d_marker = marker;
        d_lineWidth = lineWidth;
    }

    /** Computes the points. */
    public void open()
    {
        IntToDoubleFunction fx = d_xs.get(), fy = d_ys.get();
        int[] idx = d_indices.get().toArray();
        d_x = new double[idx.length];
        d_y = new double[idx.length];
        for (int i = 0; i < idx.length; i++)
        {
            d_x[i] = fx.applyAsDouble(idx[i]);
            d_y[i] = fy.applyAsDouble(idx[i]);
        }
    }

    /** Drops the points. */
    public void close()
    {
        d_x = new double[0];
        d_y = new double[0];
    }

    String getLabel()
    {
        return d_label;
    }

    Color getColor()
    {
        return d_color;
    }

    int getLegendFontSize()
    {
        return d_legendFontSize;
    }

    int getMarker()
    {
        return d_marker;
    }

    int getLineWidth()
    {
        return d_lineWidth;
    }

    double[] getXs()
    {
        return d_x;
    }

    double[] getYs()
    {
        return d_y;
    }

    public double getMinX()
    {
        return IntStream.range(0, d_x.length).mapToDouble(i -> d_x[i]).min().orElse(0);
    }

    public double getMaxX()
    {
        return IntStream.range(0, d_x.length).mapToDouble(i -> d_x[i]).max().orElse(1);
    }

    public double getMinY()
    {
        return IntStream.range(0, d_y.length).mapToDouble(i -> d_y[i]).min().orElse(0);
    }

    public double getMaxY()
    {
        return IntStream.range(0, d_y.length).mapToDouble(i -> d_y[i]).max().orElse(1);
    }
}
