// Stand-in for the Inferno simulator (a host program that is not rebuilt): reads the JSON records a
// model carries into the KB. Objects become maps, arrays lists; a top-level array is a list of
// records. Text that is not JSON throws IllegalArgumentException naming the position.
package inferno.parse2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import inferno.sim.KB;

public class SimpleParser {
  private final String d_text;
  private int d_pos;

  private SimpleParser(String text) {
    d_text = text;
  }

  public static void parseJSON(KB kb, String json) {
    SimpleParser p = new SimpleParser(json);
    Object val = p.value();
    p.skipWs();
    if (p.d_pos < json.length())
      throw p.error("end of text");
    if (val instanceof List)
      for (Object rec : (List<?>)val)
        kb.addJson(rec);
    else
      kb.addJson(val);
  }

  private IllegalArgumentException error(String expected) {
    return new IllegalArgumentException("Invalid JSON: expected " + expected + " at position " + d_pos);
  }

  private void skipWs() {
    while (d_pos < d_text.length() && Character.isWhitespace(d_text.charAt(d_pos)))
      ++d_pos;
  }

  private boolean eat(char c) {
    skipWs();
    if (d_pos < d_text.length() && d_text.charAt(d_pos) == c) {
      ++d_pos;
      return true;
    }
    return false;
  }

  private void expect(char c) {
    if (!eat(c))
      throw error("'" + c + "'");
  }

  private Object value() {
    skipWs();
    if (d_pos >= d_text.length())
      throw error("a value");
    char c = d_text.charAt(d_pos);
    if (c == '{') {
      ++d_pos;
      Map<String, Object> map = new LinkedHashMap<>();
      if (!eat('}')) {
        do {
          skipWs();
          String key = string();
          expect(':');
          map.put(key, value());
        } while (eat(','));
        expect('}');
      }
      return map;
    }
    if (c == '[') {
      ++d_pos;
      List<Object> list = new ArrayList<>();
      if (!eat(']')) {
        do
          list.add(value());
        while (eat(','));
        expect(']');
      }
      return list;
    }
    if (c == '"')
      return string();
    for (String word : new String[] { "true", "false", "null" })
      if (d_text.startsWith(word, d_pos)) {
        d_pos += word.length();
        return word.equals("null") ? null : Boolean.valueOf(word);
      }
    int start = d_pos;
    while (d_pos < d_text.length() && "+-0123456789.eE".indexOf(d_text.charAt(d_pos)) >= 0)
      ++d_pos;
    try {
      return Double.parseDouble(d_text.substring(start, d_pos));
    } catch (NumberFormatException e) {
      d_pos = start;
      throw error("a value");
    }
  }

  private String string() {
    if (d_pos >= d_text.length() || d_text.charAt(d_pos) != '"')
      throw error("a string");
    StringBuilder sb = new StringBuilder();
    ++d_pos;
    while (true) {
      if (d_pos >= d_text.length())
        throw error("'\"'");
      char c = d_text.charAt(d_pos++);
      if (c == '"')
        return sb.toString();
      if (c == '\\') {
        if (d_pos >= d_text.length())
          throw error("an escape");
        char e = d_text.charAt(d_pos++);
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u':
            if (d_pos + 4 > d_text.length())
              throw error("four hex digits");
            sb.append((char)Integer.parseInt(d_text.substring(d_pos, d_pos + 4), 16));
            d_pos += 4;
            break;
          default: sb.append(e);
        }
      } else
        sb.append(c);
    }
  }
}
