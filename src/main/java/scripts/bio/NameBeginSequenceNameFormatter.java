/*
 * Shortens a sequence name to its first leftCutPos parts, where parts are separated by underscores
 * and spaces.
 */
package scripts.bio;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class NameBeginSequenceNameFormatter implements SequenceNameFormatter {

  private final static Logger logger = 
    Logger.getLogger(NameBeginSequenceNameFormatter.class);

  private int leftCutPos = 0;
  private int rightCutPos = 0;
  
  public NameBeginSequenceNameFormatter(int leftCutPos, int rightCutPos) {
    super();
    this.leftCutPos = leftCutPos;
    this.rightCutPos = rightCutPos;
    
    logger.info("leftCutPos"+leftCutPos);
    logger.info("rightCutPos"+rightCutPos);

  }

  /* (non-Javadoc)
   * @see scripts.bio.SequenceNameFormatter#format(java.lang.String)
   */
  public String format(String name) {
    // Spaces become underscores so they split the same way. splitPreserveAllTokens keeps empty
    // parts, so "A__B" yields "A", "", "B".
    name = name.replace(' ','_');
    String[] nameParts = StringUtils.splitPreserveAllTokens(name,'_');
    
    int leftIndex = leftCutPos;
    int rightIndex = nameParts.length-rightCutPos;
    
    logger.info("lindex="+leftIndex);
    
    String formated = "";
    for (int n=0;n<leftIndex && n<nameParts.length;n++) {
      formated = formated + nameParts[n]+'_';
    }
    // Drops the underscore added after the last kept part. For example, "Sp7 Fiddle h4f" with
    // leftCutPos 2 builds "Sp7_Fiddle_" and returns "Sp7_Fiddle". With leftCutPos 0 the text is
    // empty and left with length -1 returns "".
    formated = StringUtils.left(formated,formated.length()-1);
    return formated;
  }

}
