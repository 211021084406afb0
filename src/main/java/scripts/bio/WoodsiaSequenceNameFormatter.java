/*
 * Turns structured sequence names into leading parts, then the extraction part, then any ploidy
 * suffix, by repeatedly cutting off the last underscore-separated part.
 */
package scripts.bio;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class WoodsiaSequenceNameFormatter implements SequenceNameFormatter {

  private final static Logger logger = 
    Logger.getLogger(SequenceNameFormatter.class);

  
  /*
   * Example names:
   * Sp7_Fastjunior5primervill_2_5bp
   * Sp7_Fiddle_h4f_a_4_8x
   */
  public String format(String name) {
    String ploidi="";
    // A name ending in x keeps its last part, e.g. "8x", to append at the end. For
    // "Sp7_Fiddle_h4f_a_4_8x" this leaves "Sp7_Fiddle_h4f_a_4".
    if (name.endsWith("x")) {
        ploidi=StringUtils.substringAfterLast(name,"_");
        name=StringUtils.substringBeforeLast(name,"_");
    }

    if (name.endsWith("bp")) {
        name=StringUtils.substringBeforeLast(name,"_");
    }

    // The last remaining part is always dropped; in the example "Sp7_Fiddle_h4f_a_4" becomes
    // "Sp7_Fiddle_h4f_a".
    name=StringUtils.substringBeforeLast(name,"_");
    String secondLastPart=StringUtils.substringAfterLast(name,"_");

    String allelName="";
    // A single letter from a to x is taken as the allele and cut off, so the example becomes
    // "Sp7_Fiddle_h4f".
    if (secondLastPart.matches("[a-x]")) {
        allelName=secondLastPart;
        name=StringUtils.substringBeforeLast(name,"_");
    }

    String extraction=StringUtils.substringAfterLast(name,"_");

    // Each repeat trims one more part while more than one underscore remains, so at most three
    // parts go and at most two are kept. In the example "Sp7_Fiddle_h4f" becomes "Sp7_Fiddle".
    if (StringUtils.countMatches(name,"_")>1) {
        name=StringUtils.substringBeforeLast(name,"_");
    }
    if (StringUtils.countMatches(name,"_")>1) {
        name=StringUtils.substringBeforeLast(name,"_");
    }
    if (StringUtils.countMatches(name,"_")>1) {
        name=StringUtils.substringBeforeLast(name,"_");
    }
    
    // Re-appends the extraction and ploidy, giving "Sp7_Fiddle_h4f_8x" for the example.
    name=name + "_" +extraction;
    if (ploidi.length()>0) name=name+"_"+ploidi;
    return name;
  }

}
