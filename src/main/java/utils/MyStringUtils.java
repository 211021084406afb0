package utils;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers shared by the scripts.
 */
public class MyStringUtils {

  /**
   * Cleans a sequence name with the same replacements FastaNameFilter makes on header lines:
   * space, '"', '/' and '|' become '_'; '-', '?' and '.' are removed. Null comes back null.
   */
  public static String replaceProblematicSequenceNameSymbols(String name) {
    name = StringUtils.replaceChars(name, ' ', '_');
    name = StringUtils.replace(name, "-", "");
    name = StringUtils.replace(name, "\"", "_");
    name = StringUtils.replace(name, "?", "");
    name = StringUtils.replace(name, ".", "");
    name = StringUtils.replace(name, "/", "_");
    name = StringUtils.replace(name, "|", "_");
    return name;
  }

}
