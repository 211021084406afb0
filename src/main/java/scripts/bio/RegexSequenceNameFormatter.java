/*
 * Reduces a name to the first substring matching a regex. The regex is compiled once in the
 * constructor.
 */
package scripts.bio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RegexSequenceNameFormatter implements SequenceNameFormatter {

  private final static Logger logger = 
    Logger.getLogger(RegexSequenceNameFormatter.class);

  private Pattern pattern;
  
  public RegexSequenceNameFormatter(String regex) {
    pattern = Pattern.compile(regex);
  }

  /* (non-Javadoc)
   * @see scripts.bio.SequenceNameFormatter#format(java.lang.String)
   */
  public String format(String name) {
    Matcher matcher = pattern.matcher(name);
    // find() looks anywhere in the name, not only for a whole-string match, so pattern "Sp[0-9]+"
    // turns "x_Sp7_a" into "Sp7". With no match the name is returned unchanged.
    if (matcher.find()) {
      name = matcher.group(0);
    }
    return name;
  }

}
