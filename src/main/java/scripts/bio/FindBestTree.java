/*
 * Picks, from a list of tree files, the one whose text carries the highest score and copies it
 * unchanged to an output file. runFindBestTree parses the file names and the output name with this
 * class's options, then findAndSaveBestTree reads each file whole, takes the text between the
 * first "GarliScore" marker and the next "]" as a number, and keeps the file with the largest
 * value. Files without the marker or that cannot be read are skipped.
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

public class FindBestTree {
    //
    // Statics
    //
    private static final Logger logger = Logger.getLogger(FindBestTree.class);

    //
    // Options
    //
    private static final String HELP_MESSAGE = " [OPTIONS] -f <tree-filenames> -o <output file>";
    private static final String EXAMPLE_MESSAGE = "example usage:  abioscripts --findbesttree  -f treeFile1 treeFile2 treeFile3 -o outFile";

    private static Options options = null;
    static {
        options = new Options();
        // The selector flag is declared here too, so the full array forwarded from the launcher
        // parses without an unknown-option error.
        options.addOption("findbesttree", "findbesttree", false, "Find best garli tree");
        options.addOption("f","filenames", true, "Space separated input tree files");
        // Allows up to 80000 values, so every space-separated name after -f is collected until the
        // next option.
        options.getOption("f").setArgs(80000);
        options.addOption("o", "outputfile", true, "Output file name");
        options.addOption("debug", "debug", false, "Display debug info");
    }

	public static void main(String[] args){
        Logger.getRootLogger().setLevel(Level.DEBUG);

        String[] newArgs = {"--filenames",
                "/home/user/tmp/besttrees/garli_output_bootstrap.GTRIG.run10.best.tre",
                "/home/user/tmp/besttrees/garli_output_bootstrap.GTRIG.run11.best.tre",
                "/home/user/tmp/besttrees/garli_output_bootstrap.GTRIG.run36.best.tre",
                "/home/user/tmp/besttrees/garli_output_bootstrap.GTRIG.run37.best.tre",
                "/home/user/tmp/besttrees/garli_output_bootstrap.GTRIG.run40.best.tre",
                "--outputfile", "bestTree.tre"
        };
        args = newArgs;
        runFindBestTree(args);
	}

    public static void runFindBestTree(String[] args) {

       logger.info("Start");
       CommandLineParser parser = new GnuParser( );
       try {
           // parse the command line arguments
           CommandLine line = parser.parse( options, args );
           // Stays null without -f; the for-each loop in findAndSaveBestTree then throws
           // NullPointerException outside its per-file try, which ends in the generic catch below.
           String[] fileNames = null;
           if( line.hasOption( "f" )) {
               fileNames = line.getOptionValues("f");
               logger.info(fileNames.length);
           }
           // Used when -o is missing; it is resolved against the working directory.
           String outFileName = "bestTree.tre";
           if(line.hasOption("o")) {
               outFileName = line.getOptionValue("o");
           }

           findAndSaveBestTree(fileNames, outFileName);

       }
       catch( ParseException exp ) {
           System.out.println("");
           System.out.println("Unexpected exception:" + exp.getMessage() );
           System.out.println("");
           HelpFormatter formatter = new HelpFormatter( );
           formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
       } catch (Exception e) {
           e.printStackTrace();
           HelpFormatter formatter = new HelpFormatter( );
           formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
       }

       logger.info("Finished");
    }

    private static void findAndSaveBestTree(String[] fileNames, String outFileName) {
        // Starting at negative infinity lets the first parsed score win even when every score is a
        // large negative number: with -5234.1 and -5230.7 the second file is chosen.
        double highestScore = Double.NEGATIVE_INFINITY;
        File highestScoreTreeFile = null;
        for (String fileName: fileNames) {
            try {
                logger.info("fileName"+fileName);
                File currentTreeFile = new File(fileName);
                String treeString = FileUtils.readFileToString(currentTreeFile);
                // Takes the text after the first occurrence of the marker up to the next "]"; for
                // "[! GarliScore -5230.7]" that is " -5230.7", and parseDouble ignores the
                // surrounding spaces.
                String garliScoreString = StringUtils.substringBetween(treeString, "GarliScore", "]");
                if(garliScoreString != null){
                   // A non-numeric value throws NumberFormatException, which this loop does not
                   // catch, so the remaining files are not examined and nothing is copied.
                   double garliScore = Double.parseDouble(garliScoreString);
                   // Strict comparison keeps the earlier file when two scores are equal.
                   if(garliScore > highestScore){
                       highestScore = garliScore;
                       highestScoreTreeFile = currentTreeFile;
                   }
                   logger.info("GarliScore="+garliScore);
                }

            } catch (IOException e) {
                // An unreadable file is reported and the loop continues with the next one.
                e.printStackTrace();
            }
        }

        try {
            // If no file had a score, this prints "null" and a score of -Infinity.
            System.out.println("Best tree found: "+highestScoreTreeFile);
            System.out.println("Score: "+highestScore);
            File outFile = new File(outFileName);
            // The chosen file's content is copied unchanged, so the output keeps its score comment
            // and any other text.
            FileUtils.copyFile(highestScoreTreeFile,outFile);
            System.out.println("Written tree to file:  "+outFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
