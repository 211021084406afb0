/*
 * A command-line tool: main reads -f and an optional -o, then calls convertTreeFile.
 * convertTreeFile rewrites the file as text with plain string searches and does not parse the
 * tree. Each value after "rate=" replaces the branch length after the next colon, and all other
 * text is copied unchanged.
 */
package scripts.bio;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Replaces the branch lengths in a nexus tree file with the rate values
 * from the node annotations.
 */
public class RateTreeConv {

  private final static String LF = System.getProperty("line.separator");

  private final static Logger logger = 
    Logger.getLogger(RateTreeConv.class);

  private static Options options = null;

  private static String HELP_MESSAGE = 
    "bio-scripts.jar scripts.bio.RateTreeConv [OPTIONS] -f <input nexus-file> " +
    "-o <output file (default is old name + suffix \".ratetree\">" + LF;

  private static String EXAMPLE_USAGE = 
    "example usage: bio-scripts.jar scripts.bio.RateTreeConv " +
    "-f rate_het.(subst)_summary.trees";

  static {
    options = new Options();
    options.addOption("f", "input file", true, "Input file");
    options.addOption("o", "outfile", true, 
        "Output file (Default is old name + the suffix \".ratetree\")");
  }

  public static void main(String[] args) {

    // Logging is switched off, so the per-rate log lines stay off the console.
    logger.setLevel(Level.OFF);

    CommandLineParser parser = new GnuParser();
    try {
      CommandLine line = parser.parse(options, args);
      String fileName = line.getOptionValue("f");
      
      File inputFile = new File(fileName);

      if (line.hasOption("o")){
        String outFileName = line.getOptionValue("o");
        convertTreeFile(inputFile, new File(outFileName));
      } else {
        // Uses only the input's bare name, so -f /data/run.trees writes run.trees.ratetree in the
        // current directory, not beside the input.
        File outputFile = new File(inputFile.getName()+".ratetree");
        convertTreeFile(inputFile, outputFile);
      }

    } catch (ParseException exp) {
      System.out.println("");
      System.out.println("Unexpected exception:" + exp.getMessage());
      System.out.println("");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(200, HELP_MESSAGE, LF, options, EXAMPLE_USAGE);
    } catch (Exception e) {
      e.printStackTrace();
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(200, HELP_MESSAGE, LF, options, EXAMPLE_USAGE);
    }

  }

  public static void convertTreeFile(File inputFile, File outputFile) {
    try {
      String nexus = FileUtils.readFileToString(inputFile);
      StringBuffer newNexus = new StringBuffer(10000);
      
      // startPos marks the first character not yet copied. Each pass copies up to the branch
      // length, appends the rate, and moves startPos to the branch's terminator, so the "," or ")"
      // is copied on the next pass. Example: "A[&rate=0.5]:1.2,B" gives rate "0.5" (ended by "]"),
      // branch "1.2" (ended by ","), and output "A[&rate=0.5]:0.5,B".
      int startPos = 0;
      while (startPos!=-1) {
        // Once no further "rate=" remains, the rest of the text is copied and the loop exits
        // through break.
        int rateStartPos = StringUtils.indexOf(nexus, "rate=",startPos);
        if (rateStartPos==-1) {
          //copy remaining portion of string
          newNexus.append(nexus.substring(startPos));
          break;
        }
        
        rateStartPos = rateStartPos + "rate=".length();
        // The rate value runs up to the nearest of "," and "]" that is present, so it may be the
        // last field of its annotation.
        int rateEndPos = StringUtils.indexOf(nexus,",",rateStartPos);
        int rateEndPos2 = StringUtils.indexOf(nexus,"]",rateStartPos);
        if (rateEndPos == -1) {
          rateEndPos = rateEndPos2;
        } else if (rateEndPos2 != -1) {
          rateEndPos = Math.min(rateEndPos,rateEndPos2);
        }
        String rateString = StringUtils.substring(nexus,rateStartPos,rateEndPos);

        // The branch length is the text after the first ":" that follows the end of the rate
        // value.
        int branchStartPos = StringUtils.indexOf(nexus, ":", rateEndPos) + ":".length();
        int branchEndPos = StringUtils.indexOf(nexus,",",branchStartPos);
        int branchEndPos2 = StringUtils.indexOf(nexus,")",branchStartPos);
        // the branch ends at the nearest of "," and ")" that is present
        if (branchEndPos == -1) {
          branchEndPos = branchEndPos2;
        } else if (branchEndPos2 != -1) {
          branchEndPos = Math.min(branchEndPos,branchEndPos2);
        }
        String branchString = StringUtils.substring(nexus,branchStartPos,branchEndPos);

        newNexus.append(nexus.substring(startPos,branchStartPos));
        newNexus.append(rateString);
        startPos = branchEndPos;
        logger.info(rateString + " "+ branchString);
      }
      
      // FileUtils writes with the platform default encoding. An IOException from reading or
      // writing is printed and not rethrown.
      FileUtils.writeStringToFile(outputFile, newNexus.toString());
      System.out.println("Wrote file "+outputFile.getAbsoluteFile());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
