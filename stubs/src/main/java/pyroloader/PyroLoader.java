// Stand-in for the PyroSim loader (a host program's library that is not rebuilt): reads the FDS
// input records of a .fds/.data file (a .psm is read the same way): &MESH as grids, &OBST as boxes,
// and &HOLE boxes cut out of the obstructions when the options ask for it.
package pyroloader;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one loader per library path in a synchronized static map, but only validate looks at that
 * path; loading reads the text itself. loadFDS splits the text into &NAME records, parses each
 * record's KEY=value lists, and collects MESH grids, OBST boxes (when the options allow OBST) and
 * HOLE boxes. After every record is read, each hole is cut in turn from each obstruction, so one
 * &OBST can yield several obstructions that share its ID and surface. A file with no PyroSim
 * version text gets an empty revision string.
 */
public class PyroLoader {
  private static final Map<String, PyroLoader> s_loaders = new HashMap<>();
  private static final Pattern KEY = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*(\\([^)]*\\))?\\s*=");
  private static final Pattern REVISION = Pattern.compile("PyroSim\\s*-?\\s*Version\\s*([^\\s]+)");

  private final String d_jar;

  private PyroLoader(String jar) {
    d_jar = jar;
  }

  /** The loader named by its library file. */
  public static synchronized PyroLoader get(String jar) {
    return s_loaders.computeIfAbsent(jar, PyroLoader::new);
  }

  /** Throws when the loader's library file is missing. */
  public void validate() throws FileNotFoundException {
    if (d_jar == null || !new File(d_jar).isFile())
      throw new FileNotFoundException(d_jar);
  }

  public IPyroDataStore loadPyroSim(Component parent, String file, PyroLoadOptions options) throws IOException {
    return loadFDS(parent, file, options);
  }

  public IPyroDataStore loadFDS(Component parent, String file, PyroLoadOptions options) throws IOException {
    String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
    Matcher rev = REVISION.matcher(text);
    Store store = new Store(rev.find() ? rev.group(1) : "");
    List<double[]> holes = new ArrayList<>();
    List<IPyroDataStore.Obstruction> obsts = new ArrayList<>();
    for (String rec : records(text)) {
      int sp = 0;
      while (sp < rec.length() && Character.isLetterOrDigit(rec.charAt(sp)))
        ++sp;
      String name = rec.substring(0, sp).toUpperCase();
      Map<String, List<String>> vals = values(rec.substring(sp));
      double[] xb = numbers(vals.get("XB"), file, name);
      String id = first(vals.get("ID"));
      if (name.equals("MESH")) {
        double[] ijk = numbers(vals.get("IJK"), file, name);
        store.grids.add(new IPyroDataStore.Grid(id, xb,
            ijk == null ? null : new int[] { (int)ijk[0], (int)ijk[1], (int)ijk[2] }));
      } else if (name.equals("OBST") && xb != null && (options.getSupportedGeomTypes() == null ||
          options.getSupportedGeomTypes().contains(name))) {
        obsts.add(new IPyroDataStore.Obstruction(id, xb, first(vals.get("SURF_ID"))));
      } else if (name.equals("HOLE") && xb != null) {
        holes.add(xb);
      }
    }
    for (IPyroDataStore.Obstruction o : obsts) {
      List<double[]> boxes = new ArrayList<>();
      boxes.add(o.xb);
      if (options.isCutHoles())
        for (double[] hole : holes)
          boxes = cut(boxes, hole);
      for (double[] box : boxes)
        store.obsts.add(new IPyroDataStore.Obstruction(o.id, box, o.surfId));
    }
    return store;
  }

  /** The text of each &NAME ... / record (the slash outside quotes ends it). */
  private static List<String> records(String text) {
    List<String> recs = new ArrayList<>();
    int i = text.indexOf('&');
    while (i >= 0) {
      char quote = 0;
      int j = i + 1;
      for (; j < text.length(); ++j) {
        char c = text.charAt(j);
        if (quote != 0) {
          if (c == quote)
            quote = 0;
        } else if (c == '\'' || c == '"')
          quote = c;
        else if (c == '/')
          break;
      }
      recs.add(text.substring(i + 1, Math.min(j, text.length())));
      i = text.indexOf('&', j);
    }
    return recs;
  }

  /** The record's KEY=values, each value list split at commas outside quotes, unquoted. */
  private static Map<String, List<String>> values(String body) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    Matcher m = KEY.matcher(body);
    List<int[]> keys = new ArrayList<>();
    while (m.find()) {
      if (!insideQuotes(body, m.start()))
        keys.add(new int[] { m.start(), m.end() });
    }
    for (int k = 0; k < keys.size(); ++k) {
      String key = body.substring(keys.get(k)[0], keys.get(k)[1] - 1).replaceAll("\\(.*|\\s", "").toUpperCase();
      String val = body.substring(keys.get(k)[1], k + 1 < keys.size() ? keys.get(k + 1)[0] : body.length());
      List<String> parts = new ArrayList<>();
      StringBuilder cur = new StringBuilder();
      char quote = 0;
      for (char c : val.toCharArray()) {
        if (quote != 0) {
          if (c == quote)
            quote = 0;
          else
            cur.append(c);
        } else if (c == '\'' || c == '"')
          quote = c;
        else if (c == ',') {
          parts.add(cur.toString().trim());
          cur.setLength(0);
        } else
          cur.append(c);
      }
      if (cur.toString().trim().length() > 0)
        parts.add(cur.toString().trim());
      map.put(key, parts);
    }
    return map;
  }

  private static boolean insideQuotes(String s, int end) {
    char quote = 0;
    for (int i = 0; i < end; ++i) {
      char c = s.charAt(i);
      if (quote != 0 && c == quote)
        quote = 0;
      else if (quote == 0 && (c == '\'' || c == '"'))
        quote = c;
    }
    return quote != 0;
  }

  private static String first(List<String> vals) {
    return vals == null || vals.isEmpty() ? null : vals.get(0);
  }

  private static double[] numbers(List<String> vals, String file, String rec) throws IOException {
    if (vals == null)
      return null;
    double[] ds = new double[vals.size()];
    try {
      for (int i = 0; i < ds.length; ++i)
        ds[i] = Double.parseDouble(vals.get(i).replace('d', 'e').replace('D', 'e'));
    } catch (NumberFormatException e) {
      throw new IOException(file + ": bad number in &" + rec + ": " + vals, e);
    }
    return ds;
  }

  /** The boxes less the hole: each box that meets the hole becomes the up to six pieces around it. */
  private static List<double[]> cut(List<double[]> boxes, double[] hole) {
    List<double[]> out = new ArrayList<>();
    for (double[] b : boxes) {
      boolean meets = true;
      for (int a = 0; a < 3; ++a)
        meets &= hole[2 * a] < b[2 * a + 1] && hole[2 * a + 1] > b[2 * a];
      if (!meets) {
        out.add(b);
        continue;
      }
      double[] rest = b.clone();
      for (int a = 0; a < 3; ++a) {
        if (hole[2 * a] > rest[2 * a]) {
          double[] piece = rest.clone();
          piece[2 * a + 1] = hole[2 * a];
          out.add(piece);
          rest[2 * a] = hole[2 * a];
        }
        if (hole[2 * a + 1] < rest[2 * a + 1]) {
          double[] piece = rest.clone();
          piece[2 * a] = hole[2 * a + 1];
          out.add(piece);
          rest[2 * a + 1] = hole[2 * a + 1];
        }
      }
    }
    return out;
  }

  private static class Store implements IPyroDataStore {
    final String revision;
    final List<Grid> grids = new ArrayList<>();
    final List<Obstruction> obsts = new ArrayList<>();

    Store(String revision) {
      this.revision = revision;
    }

    @Override
    public String getPyroSimRevision() {
      return revision;
    }

    @Override
    public List<Grid> getGrids() {
      return grids;
    }

    @Override
    public List<Obstruction> getObstructions() {
      return obsts;
    }

    @Override
    public void printSummary(PrintStream out) {
      out.println("Grids: " + grids.size());
      out.println("Obstructions: " + obsts.size());
    }
  }
}
