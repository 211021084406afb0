/*
 * Formats a name by returning whatever MyStringUtils.replaceProblematicSequenceNameSymbols makes
 * of it.
 */
package scripts.bio;

import utils.MyStringUtils;

public class ProblematicSymbolsSequenceNameFormatter 
    implements SequenceNameFormatter {

  /* (non-Javadoc)
   * @see scripts.bio.SequenceNameFormatter#format(java.lang.String)
   */
  public String format(String name) {
    return MyStringUtils.replaceProblematicSequenceNameSymbols(name);
  }

}
