/*
 * Counts distinct rooted tree topologies across one or more Nexus tree files and reports how often
 * each one occurs. runCompareTreeFile turns the arguments into file names, an output name and a
 * burnin, then statusTreeTopologies reads every file, drops the first burnin trees of each, and
 * reduces each remaining tree to an integer built from the leaf sets under its internal nodes.
 * Trees with equal integers are counted as one topology. The unique trees and a bracketed summary
 * of counts and percentages are written to the output file, and the first ten trees in sorted
 * order go to a second file with ".top-10" appended.
 */
package scripts.bio;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jebl.evolution.graphs.Node;
import jebl.evolution.io.NexusExporter;
import jebl.evolution.io.NexusImporter;
import jebl.evolution.taxa.Taxon;
import jebl.evolution.trees.SimpleRootedTree;
import jebl.evolution.trees.Tree;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CompareTreeFiles {

    //
    // Statics
    //
    private static final String LF = System.getProperty("line.separator");
    private static final Logger logger = Logger.getLogger(CompareTreeFiles.class);

    //
    // Options
    //
    private static final String HELP_MESSAGE = " [OPTIONS] -f <tree-filenames> -o <output file>";
    private static final String EXAMPLE_MESSAGE = "example usage:  abioscripts --topologycount  -f treeFile1 treeFile2 treeFile3 -o outFile";

    private static Options options = null;
    static {
        options = new Options();
        // The selector flag is declared here too, so the full array forwarded from the launcher
        // parses without an unknown-option error.
        options.addOption("topcount", "topologycount", false, "Tree topology stratistics of numerous input trees");
        options.addOption("f","filenames", true, "Space separated input tree files");
        // Allows up to 80000 values, so every space-separated name after -f is collected until the
        // next option.
        options.getOption("f").setArgs(80000);
        options.addOption("burnin", "burnin", true, "Burnin (number of initial trees to be excluded from analysis)");
        options.addOption("o", "outputfile", true, "Output file name");
        options.addOption("debug", "debug", false, "Display debug info");
    }
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 33.333 becomes "33.33" and 50.0
     * becomes "50".
     */
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    public static void main(String[] args) {

        Logger.getRootLogger().setLevel(Level.OFF);

        String[] newArgs = {"--filenames",
                "--burnin", "3000", "--outputfile", "/home/user/tmp/uniqueTrees.nexus"
        };
        args = newArgs;
        runCompareTreeFile(args);
    }

    public static void runCompareTreeFile(String[] args) {

        logger.info("Start");
        CommandLineParser parser = new GnuParser( );
        try {
            // parse the command line arguments
            CommandLine line = parser.parse( options, args );
            // Stays null without -f; the loop over file names then throws NullPointerException,
            // which is wrapped and rethrown by statusTreeTopologies and ends in the generic catch
            // below.
            String[] fileNames = null;
            if( line.hasOption( "f" )) {
                fileNames = line.getOptionValues("f");
                logger.info(fileNames.length);
            }
            String outFileName = "uniqueTrees.nexus";
            if(line.hasOption("o")) {
                outFileName = line.getOptionValue("o");
            }
            int burnin = 0;
            if(line.hasOption("burnin")) {
                // A non-numeric burnin throws NumberFormatException, which is handled by the
                // generic catch, so nothing is read or written.
                burnin = Integer.parseInt(line.getOptionValue("burnin"));
            }

            statusTreeTopologies(fileNames, outFileName, burnin);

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

    /**
     * Reads all files first and only then builds and writes the output, so a file that cannot be
     * opened or parsed aborts the run before the output is created.
     */
    private static void statusTreeTopologies(String[] treeFilesName, String outFileName, int burnin) {
        ArrayList<TreeStore> uniqueTrees = new ArrayList<TreeStore>();


        // Counts only trees kept after burnin and accepted as rooted; it is the denominator of
        // every percentage.
        int totalTreeCount = 0;
        try {
            for (String treeFileName : treeFilesName) {
                logger.info("BeginImport");
                FileReader reader = new FileReader(treeFileName);
                NexusImporter importer = new NexusImporter(reader);

                // treeIndex restarts for each file, so burnin is applied per file: with burnin
                // 3000 and two files of 10000 trees, 14000 trees are counted.
                int treeIndex = 0;

                if(burnin > 0){
                    addMsg("Removing burnin ("+burnin+") ...");
                }

                // Burnin trees are imported and discarded. A file shorter than the burnin is used
                // up here and adds nothing.
                while(importer.hasTree() && treeIndex < burnin){
                    logger.info("removing burnin" + treeIndex);
                    // Progress is printed at indexes 1, 501, 1001 and so on.
                    if(treeIndex%500 == 1){
                        addMsg("removed "+ treeIndex + " trees of "+burnin);
                    }
                    importer.importNextTree();
                    treeIndex++;
                }
                if(burnin > 0){
                    addMsg("Finished Removing burnin");
                }

                addMsg("Starting reading trees");
                while (importer.hasTree()) {
                    if(treeIndex%500 == 1){
                        addMsg("reading tree with index " + treeIndex);
                    }
                    logger.info("importing tree index" + treeIndex);
                    Tree importedTree = importer.importNextTree();
                    SimpleRootedTree currentTree = null;
                    // Other tree types are skipped: they advance treeIndex but are not counted in
                    // totalTreeCount.
                    if (importedTree instanceof SimpleRootedTree) {
                        currentTree = (SimpleRootedTree) importedTree;

                    } else {
                        logger.error("Not Simple rooted tree");
                        treeIndex++;
                        continue;
                    }
                    // Trees are grouped by this integer alone, so two trees with the same hash are
                    // counted as one topology.
                    int treeHash = hashTree(currentTree);
                    TreeStore currentStore = new TreeStore(currentTree, treeHash);

                    boolean treeFound = false;
                    // A linear scan that stops at the first stored tree with the same hash; the
                    // tree kept for output is the first one seen with that hash.
                    for (TreeStore unique : uniqueTrees) {
                        if (unique.treeHash() == currentStore.treeHash()) {
                            unique.increaseCount();
                            treeFound = true;
                            break;
                        }
                    }
                    if (!treeFound) {
                        // New topologies are inserted at the front; the sort below sets the final
                        // order.
                        uniqueTrees.add(0, currentStore);
                        logger.info("NewTreeFound");
                    }
                    treeIndex++;
                    totalTreeCount++;

                }
                reader.close();
            }
            logger.info("Finished import");
        } catch (Exception e) {
            // A missing or unreadable tree file stops the run before any output is written.
            throw new RuntimeException(e);
        }


        logger.info("FinishedHashing");

        // Square brackets make the summary a Nexus comment, so it can follow the trees block in
        // the same file.
        String metaString = "[" + LF;

        metaString = metaString + "TotalTrees:" + totalTreeCount + LF;
        metaString = metaString + "UniqueTrees:" + uniqueTrees.size() + LF;


        metaString = metaString + LF;
        metaString = metaString + "TreeDistribution:" + LF;
        metaString = metaString + LF;
        metaString = metaString + "COUNT\tPERCENTAGE" +  LF;

        // Reverses TreeStore's natural ordering, which TreeStore must provide as Comparable; the
        // first ten entries in this order are the ones written to the ".top-10" file.
        Collections.sort(uniqueTrees, Collections.reverseOrder());

        for (TreeStore storage : uniqueTrees) {
            int count = storage.getCount();
            // Example: 25 of 200 trees gives 12.5, printed as "12.5%". totalTreeCount is never
            // zero here when the list has entries, because a tree is added only in a step that
            // also increments the count.
            double percentVal = (storage.getCount()/(double) totalTreeCount)*100;
            String percent = DECIMAL_FORMAT.format(percentVal);
            metaString = metaString + count + "\t"+ percent +"%" + LF;
        }

        metaString = metaString + "]";

        try {
            FileWriter fw = new FileWriter(outFileName);
            NexusExporter exporter = new NexusExporter(fw);
            List<Tree> onlyTrees = new ArrayList<Tree>();
            for (TreeStore storage : uniqueTrees) {
                onlyTrees.add(storage.getTree());
            }

            exporter.exportTrees(onlyTrees);
            // Closing the block before writing the summary puts the bracketed text after the trees
            // block instead of inside it.
            exporter.closeBlock();

            // write meta data
            fw.write(LF);
            fw.write(metaString);
            fw.flush();
            fw.close();

            // Writes a second file with the same summary but at most ten trees.
            fw = new FileWriter(outFileName+".top-10");
            exporter = new NexusExporter(fw);

            onlyTrees = new ArrayList<Tree>();
            // Takes min(10, uniqueTrees.size()) trees, so fewer than ten unique trees are all
            // written.
            for (int n=0; (n < 10 && n < uniqueTrees.size()); n++) {
                onlyTrees.add(uniqueTrees.get(n).getTree());
            }

            exporter.exportTrees(onlyTrees);
            exporter.closeBlock();

            // write meta data
            fw.write(LF);
            fw.write(metaString);
            fw.flush();
            fw.close();
            addMsg("Finished, output saved in file " +outFileName);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public static void reverse(int[] b) {
        int left = 0;
        int right = b.length - 1;

        while (left < right) {
            int temp = b[left];
            b[left] = b[right];
            b[right] = temp;

            left++;
            right--;
        }
    }

    private boolean compareTrees(SimpleRootedTree tree1, SimpleRootedTree tree2) {

        Set<Node> nodes1 = tree1.getInternalNodes();
        if (nodes1.size() != tree2.getInternalNodes().size()) {
            logger.warn("NodeCountDifferent");
            return false;
        }

        for (Node currentNode : nodes1) {
            List<Taxon> allTaxonOnCurrentNode = getAllTaxonOnNode(tree1, currentNode);
            if (!isNodeOfTaxaInTree(allTaxonOnCurrentNode, tree2))
                return false;
        }

        return true;
    }

    private boolean isNodeOfTaxaInTree(List<Taxon> nodeOfTaxa, SimpleRootedTree tree) {

        Set<Node> nodes = tree.getInternalNodes();

        for (Node currentNode : nodes) {
            List<Taxon> allTaxonOnCurrentNode = getAllTaxonOnNode(tree, currentNode);
            if (isListOfTaxonSame(nodeOfTaxa, allTaxonOnCurrentNode))
                return true;

        }
        return false;
    }

    private boolean isListOfTaxonSame(List<Taxon> list1, List<Taxon> list2) {

        if (list1.size() != list2.size())
            return false;

        for (Taxon taxon : list1) {
            if (!list2.contains(taxon))
                return false;
        }

        return true;
    }

    /**
     * Builds a fresh list for each call, so leaves from different nodes never mix.
     */
    private static List<Taxon> getAllTaxonOnNode(SimpleRootedTree tree, Node node) {
        List<Node> allSubnodes = new Vector<Node>();
        List<Node> allChildren = addAllChildren(tree, node, allSubnodes);
        List<Taxon> allTaxon = getAllTaxon(tree, allChildren);
        return allTaxon;
    }

    /**
     * Sorting the per-taxon hash strings makes the result independent of the order in which leaves
     * are found, so the same leaf set under differently ordered children gives the same value.
     */
    private static int getHashOfAllTaxonOnNode(SimpleRootedTree tree, Node node) {
        List<Taxon> allTaxon = getAllTaxonOnNode(tree, node);

        ArrayList<String> allHash = new ArrayList<String>();

        for (Taxon taxon : allTaxon) {
            allHash.add(Integer.toString(taxon.hashCode()));
        }
        Collections.sort(allHash);
        String total = "";
        for (String aHash : allHash) {
            total = total + aHash;
        }

        return total.hashCode();
    }

    /**
     * Hashes each internal node's leaf set, sorts those numbers as strings and hashes their
     * concatenation, so neither the set's iteration order nor the child order changes the result.
     * Example: node hashes 7 and 42 sort as "42","7" and the tree value is the hash of "427".
     */
    private static int hashTree(SimpleRootedTree tree) {
        Set<Node> nodes = tree.getInternalNodes();

        ArrayList<String> allHash = new ArrayList<String>();

        for (Node currentNode : nodes) {
            int hash = getHashOfAllTaxonOnNode(tree, currentNode);
            allHash.add(Integer.toString(hash));

        }
        Collections.sort(allHash);
        String total = "";
        for (String aHash : allHash) {
            total = total + aHash;
        }
        return total.hashCode();
    }

    /**
     * Keeps only the nodes the tree reports as external and maps each to its taxon, preserving the
     * order of the given list.
     */
    private static List<Taxon> getAllTaxon(SimpleRootedTree tree, List<Node> allNodes) {
        List<Taxon> allTaxon = new Vector<Taxon>();
        Iterator<Node> iter = allNodes.iterator();
        while (iter.hasNext()) {
            Node currentNode = iter.next();
            if (tree.isExternal(currentNode)) {
                allTaxon.add(tree.getTaxon(currentNode));
            }
        }
        return allTaxon;
    }

    /**
     * Walks depth-first and appends every node that has no children to the list passed in,
     * returning that same list; nodes with children are descended into but never added themselves.
     */
    private static List<Node> addAllChildren(SimpleRootedTree tree, Node parent, List<Node> allChildren) {
        List<Node> children = tree.getChildren(parent);
        Iterator<Node> iter = children.iterator();

        while (iter.hasNext()) {
            Node child = iter.next();
            // recurse into inner nodes, collect leaves
            List<Node> grandChildren = tree.getChildren(child);
            if (grandChildren.size() > 0) {
                allChildren = addAllChildren(tree, child, allChildren);
            } else {
                allChildren.add(child);
            }
        }
        return allChildren;
    }

    /**
     * Writes to standard output instead of the logger, so progress is shown even when logging is
     * turned off.
     */
    public static void addMsg(String msg) {
        System.out.println(msg);
    }

}
