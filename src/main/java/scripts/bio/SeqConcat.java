/*
 * Concatenates FASTA alignments given on the command line into one file, matching records across
 * files by their formatted names. runSeqConcat parses the arguments against the shared static
 * options and picks one SequenceNameFormatter. It then hands the file list to concatAndSave, which
 * reads every input before building and writing the output. A name missing from a file is padded
 * with '?' to that file's longest sequence. Parse errors and other failures are reported with the
 * usage help instead of being thrown to the caller.
 */
package scripts.bio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Concatenates fasta alignments: every taxon gets its sequences from all files, in file order,
 * with '?' standing in for a file that lacks it. Names are matched after a SequenceNameFormatter.
 */
public class SeqConcat {
    //
    // Statics
    //
    private static final String LF = System.getProperty("line.separator");
    private static final Logger logger = Logger.getLogger(SeqConcat.class);

    //
    // Options
    //
    private static final String HELP_MESSAGE = " [OPTIONS] -f <fasta-filenames> -o <output file>";
    private static final String EXAMPLE_MESSAGE = "example usage:  abioscripts --seqconcat --namebegin 2 -f align1.fas align2.fas -o concatenated.fas";

    /**
     * Built once in the static block and shared by the parser and by every usage printout below.
     */
    private static Options options = null;
    static {
        options = new Options();
        // Registered so that an argument array that still contains --seqconcat parses rather than
        // being rejected as an unknown option.
        options.addOption("seqconcat", "seqconcat", false, "Concat sequence alignments");
        options.addOption("f","filenames", true, "Space separated input fasta alignment files");
        // Lets -f take up to 80000 space-separated file names after a single flag.
        options.getOption("f").setArgs(80000);
        options.addOption("o", "outputfile", true, "Output file name");
        options.addOption("regex", "regex", true, "Sequence name is the first match of this regex");
        options.addOption("namebegin", "namebegin", true, "Sequence name is its first <number> name parts");
        options.addOption("woodsia", "woodsia", false, "Sequence names formatted as Woodsia names");
        options.addOption("problematicsymbols", "problematicsymbols", false, "Problematic symbols in sequence names replaced");
        options.addOption("debug", "debug", false, "Display debug info");
    }

    public static void runSeqConcat(String[] args) {

       logger.info("Start");
       CommandLineParser parser = new GnuParser( );
       try {
           // parse the command line arguments
           CommandLine line = parser.parse( options, args );
           // Without -f this is null, so the next line throws and the generic catch below prints a
           // stack trace and the usage help.
           String[] fileNames = line.getOptionValues("f");
           logger.info(fileNames.length);
           String outFileName = "concatenated.fas";
           if(line.hasOption("o")) {
               outFileName = line.getOptionValue("o");
           }
           // Only one formatter is used, chosen in the order regex, namebegin, woodsia,
           // problematicsymbols, and the default applies when none is given. For example,
           // --namebegin 2 builds NameBeginSequenceNameFormatter(2, 0), which the tests show turns
           // "Sp7 Fid_a_4" into "Sp7_Fid".
           SequenceNameFormatter formatter = new DefaultSequenceNameFormatter();
           if(line.hasOption("regex")) {
               formatter = new RegexSequenceNameFormatter(line.getOptionValue("regex"));
           } else if(line.hasOption("namebegin")) {
               // A non-numeric value makes parseInt throw NumberFormatException, which the generic
               // catch handles.
               formatter = new NameBeginSequenceNameFormatter(Integer.parseInt(line.getOptionValue("namebegin")), 0);
           } else if(line.hasOption("woodsia")) {
               formatter = new WoodsiaSequenceNameFormatter();
           } else if(line.hasOption("problematicsymbols")) {
               formatter = new ProblematicSymbolsSequenceNameFormatter();
           }

           concatAndSave(fileNames, outFileName, formatter);

       }
       catch( ParseException exp ) {
           System.out.println("");
           System.out.println("Unexpected exception:" + exp.getMessage() );
           System.out.println("");
           HelpFormatter formatter = new HelpFormatter( );
           formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
       } catch (Exception e) {
           // IO failures from reading or writing end up here too; the method still returns
           // normally and logs "Finished".
           e.printStackTrace();
           HelpFormatter formatter = new HelpFormatter( );
           formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
       }

       logger.info("Finished");
    }

    /**
     * A file's alignment length is its longest sequence; that many '?' fill in for a missing name.
     */
    private static void concatAndSave(String[] fileNames, String outFileName, SequenceNameFormatter formatter) throws IOException {
        // Insertion order sets the output order: names appear in order of first sighting, so a
        // name seen only in a later file follows every name from the earlier files.
        Set<String> allNames = new LinkedHashSet<String>();
        // Parallel to lengths: index n in both lists refers to the n-th input file.
        List<Map<String, StringBuilder>> alignments = new ArrayList<Map<String, StringBuilder>>();
        List<Integer> lengths = new ArrayList<Integer>();
        for (String fileName : fileNames) {
            logger.info("fileName" + fileName);
            Map<String, StringBuilder> sequences = new LinkedHashMap<String, StringBuilder>();
            StringBuilder current = null;
            for (String inLine : FileUtils.readLines(new File(fileName))) {
                if (inLine.startsWith(">")) {
                    // Duplicates are checked after formatting, so two headers that format to the
                    // same name collide and only the first one is kept.
                    String name = formatter.format(inLine.substring(1).trim());
                    // Cleared before the duplicate check so that the lines of a skipped record are
                    // not appended to the previous sequence.
                    current = null;
                    if (sequences.containsKey(name)) {
                        logger.warn("Skipping repeated sequence name " + name + " in " + fileName);
                    } else {
                        current = new StringBuilder();
                        sequences.put(name, current);
                        allNames.add(name);
                    }
                } else if (current != null) {
                    // Removes all whitespace, so "TT" and "GG" on separate lines join to "TTGG",
                    // and "CCCCC   " becomes "CCCCC".
                    current.append(inLine.replaceAll("\\s", ""));
                }
            }
            // Stays 0 for a file with no records, in which case a missing name gets no padding
            // from that file.
            int length = 0;
            for (StringBuilder sequence : sequences.values()) {
                length = Math.max(length, sequence.length());
            }
            alignments.add(sequences);
            lengths.add(length);
        }

        StringBuilder out = new StringBuilder();
        for (String name : allNames) {
            out.append('>').append(name).append(LF);
            for (int n = 0; n < alignments.size(); n++) {
                StringBuilder sequence = alignments.get(n).get(name);
                // For example, Sp2_Cd is absent from a file whose longest sequence is 5, so "TTGG"
                // is followed by "?????".
                out.append(sequence != null ? sequence : StringUtils.repeat("?", lengths.get(n)));
            }
            out.append(LF);
        }

        File outFile = new File(outFileName);
        // Nothing is written until every input has been read, so a read failure leaves no output
        // file.
        FileUtils.writeStringToFile(outFile, out.toString());
        System.out.println("Written sequences to file:  " + outFile.getAbsolutePath());
    }
}
