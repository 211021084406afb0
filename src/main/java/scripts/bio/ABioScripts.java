/*
 * Serves as the command-line entry point: prints a version read from the classpath, parses the
 * arguments only far enough to find a script selector, and passes the unchanged argument array to
 * the first matching script, which parses it again with its own options. Help text is printed when
 * no selector is given, when -h is given, or when parsing fails or an exception reaches this
 * method.
 */
package scripts.bio;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ABioScripts {
    private static final Logger logger = Logger.getLogger(ABioScripts.class);

    /**
     * Holds only the selectors and the meta flags. Script options such as -f are not declared here
     * and are left for each script to parse from the same array.
     */
    private static Options options = null;
    static {
        options = new Options();
        // analyses
        options.addOption("seqconcat", "seqconcat", false, "Concat sequence alignments");

        options.addOption("findbesttree", "findbesttree", false, "Find best garli tree");

        options.addOption("topcount", "topologycount", false, "Count number of unique topologies in treefile(s)");


        //
        // meta Options
        //
        options.addOption("h", "help", false, "Display help message");

        options.addOption("debug", "debug", false, "Display debug info");
    }

    private static final String HELP_MESSAGE = "abioscripts [OPTIONS]";
    private static final String EXAMPLE_MESSAGE = "example usage: abioscripts --seqconcat";

    public static void main(String[] args) {
        System.out.println("Program Version: " +getVersion());

        // Parsing with stopAtNonOption set to true keeps the first unknown token and everything
        // after it as plain arguments instead of throwing, so script options like -f and their
        // values get past this parse.
        CommandLineParser parser = new GnuParser( );
        try {
            // parse the command line arguments
            CommandLine line = parser.parse( options, args, true);
            // Raising the root logger before dispatch makes debug output visible inside the chosen
            // script as well.
            if (line.hasOption("debug")) {
                Logger.getRootLogger().setLevel(Level.DEBUG);
            }

            // dispatch to the selected script
            if( line.hasOption("seqconcat")) {
                // The else-if chain runs at most one script: with both --seqconcat and
                // --findbesttree given, only the concat runs.
                SeqConcat.runSeqConcat(args);
            }
            else if(line.hasOption("findbesttree")){
            	FindBestTree.runFindBestTree(args);
            }
            else if(line.hasOption("topologycount")){
            	// hasOption resolves the long name too, so this matches both -topcount and
            	// --topologycount.
            	CompareTreeFiles.runCompareTreeFile(args);
            }
            else if (!line.hasOption("h")) {
                HelpFormatter formatter = new HelpFormatter( );
                formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
            }


            if( line.hasOption("h" ) ) {
                HelpFormatter formatter = new HelpFormatter( );
                formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
            }

        }
        catch( ParseException exp ) {
            System.out.println("");
            System.out.println("Unexpected exception:" + exp.getMessage() );
            System.out.println("");
            HelpFormatter formatter = new HelpFormatter( );
            formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
        }
        catch (Exception e) {
            e.printStackTrace();
            HelpFormatter formatter = new HelpFormatter( );
            formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
        }

    }

    /**
     * Reads the version key from /version.properties on the classpath. Any failure, including a
     * missing resource that leaves the stream null, is logged and yields "?"; a file without the
     * key yields null, which prints as "null".
     */
    private static String getVersion(){
        // load version config
        Properties versionProp = new Properties();
        InputStream in = ABioScripts.class.getResourceAsStream("/version.properties");
        String version = "";
        try {
            versionProp.load(in);
            in.close();
            version = (String) versionProp.get("version");
        } catch (Exception exc){
            logger.error("error loading version config");
            exc.printStackTrace();
            version = "?";
        }
        return version;
    }
}
