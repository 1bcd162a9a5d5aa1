/*
 * Accepts file names made of the prefix, any text, then ".dat". With prefix "save", "save.dat" and
 * "save3.dat" pass, while "save3.txt" and "load.dat" do not.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class FilterBase implements FilenameFilter {
  private String prefix;

  public FilterBase(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public boolean accept(File dir, String name) {
    boolean accepted = false;
    if(name.startsWith(this.prefix)) {
      String rest = name.substring(this.prefix.length());
      if(rest.endsWith(".dat")) {
        rest = rest.substring(0, rest.length() - ".dat".length());
        if(rest.length() == 0) {
          accepted = true;
        } else {
          accepted = true;
        }
      }
    }

    return accepted;
  }
}
