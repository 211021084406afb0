/*
 * Reads every tree from one or more Nexus files, logs a token taken from each named leaf taxon,
 * and writes the rooted trees it kept into a single Nexus output file. runModifyTreeFile parses
 * the -f and -o options and passes the file list and output name to modifyTree. modifyTree imports
 * every input before exporting anything, so no output is written unless all inputs load. Helper
 * methods identify an internal node by the set of leaf taxa beneath it, and compare or hash whole
 * trees from those sets.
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
import org.apache.log4j.Logger;

import utils.StringParser;

public class ModifyTree {
  
  
  private final static String LF = System.getProperty("line.separator");
  
  private final static Logger logger = 
    Logger.getLogger(ModifyTree.class);

  private static final String HELP_MESSAGE = 
    " [OPTIONS] -f <tree-filenames> -o <output file>";

  private static final String EXAMPLE_MESSAGE = 
    "example usage:  abioscripts" +
    " --topologycount " +
    " -f treeFile1 treeFile2 treeFile3 -o outFile";

  /**
   * Built once in the static block before any parsing; runModifyTreeFile and the usage output both
   * read it.
   */
  private static Options options = null;
  
  private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
  
  static {
    options = new Options();
    options.addOption("f", "filename", true, "Input tree file");
    // Lets a single -f collect up to 80000 following arguments, each a separate file name.
    options.getOption("f").setArgs(80000);
    options.addOption("o", "outputfile", true, "Output file name");
    options.addOption("debug", "debug", false, "Display debug info");
  }

  /**
   * Ignores its own arguments and runs runModifyTreeFile with a fixed argument array.
   */
  public static void main(String[] args) {
    String[] args2=new String[]{
        "--filename","/home/user/projekt/ormbunkar/analys/pruned_chloro/test/orig_2013_woodsia_chloro_min4.nexus.con.tre",
        "--outputfile","/home/user/projekt/ormbunkar/analys/pruned_chloro/test/modified.tre"
      }
    ;
    
    
    runModifyTreeFile(args2);
  }
 
  
  /**
   * Parse errors print the message and the usage text. Any other exception prints its stack trace
   * and the usage text instead of propagating, so "Finished" is logged either way.
   */
  public static void runModifyTreeFile(String[] args){
    
    logger.info("Start");

    CommandLineParser parser = new GnuParser();
    try {
      CommandLine line = parser.parse(options, args);

      String[] fileName = null;
      
      if (line.hasOption("f")){
        fileName = line.getOptionValues("f");
        logger.info(fileName.length);
      }
      
      // The default name appends "modified" to the first input name, e.g. trees.nex becomes
      // trees.nexmodified. This reads fileName[0], so -f must be present.
      String outFileName=fileName[0]+"modified";
      if (line.hasOption("o")){
        outFileName = line.getOptionValue("o");
      }
      
      modifyTree(fileName,outFileName);
      
    }catch (ParseException exp) {
      System.out.println("");
      System.out.println("Unexpected exception:" + exp.getMessage());
      System.out.println("");
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
      
    } catch (Exception e) {
      e.printStackTrace();
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(200, HELP_MESSAGE, "", options, EXAMPLE_MESSAGE);
    }
    logger.info("Finished");
  }
  
  
  /**
   * Reads all trees from the given nexus files and writes them to one output file.
   * 
   * @param treeFilesName array of filenames containing trees as nexus
   * @param outFileName output filename for modified trees
   */
  private static void modifyTree(String[] treeFilesName, String outFileName) {
    // Collects trees from all input files in input order for the single export at the end.
    List<SimpleRootedTree> allModifiedTrees = new ArrayList<SimpleRootedTree>();
    int totalTreeCount=0;
    try {
      for (String treeFileName:treeFilesName){
        
        logger.info("BeginImport");
        FileReader reader = new FileReader(treeFileName);
        NexusImporter importer = new NexusImporter(reader);
        int treeIndex=0;
        addMsg("Starting reading trees");
        while (importer.hasTree()) {
          // The progress message appears at indices 1, 501, 1001 and so on, because the test is
          // for a remainder of 1 rather than 0.
          if (treeIndex % 500 == 1) {
            addMsg("reading tree with index " + treeIndex);
          }
          logger.info("importing tree index" + treeIndex);
          Tree importedTree = importer.importNextTree();
          SimpleRootedTree currentTree=null;
          
          // Only SimpleRootedTree results are kept. Any other tree type is logged as an error and
          // left out of the output.
          if (importedTree instanceof SimpleRootedTree){
            currentTree=(SimpleRootedTree)importedTree;
            
            for (Node thisNode : currentTree.getNodes()) {
              
              // The cast assumes every node carries a numeric "prob" attribute. Any exception in
              // the import loop is wrapped as a RuntimeException below.
              double probValue = (Double) thisNode.getAttribute("prob");
              Taxon taxon = currentTree.getTaxon(thisNode);
              
              // Nodes without a named taxon are skipped. The token returned by the parser, if any,
              // is only logged, so the tree is added to the output unaltered.
              if ((taxon != null) && (taxon.getName() != null)) {
                String name = taxon.getName();
                
                // Example taxon name: F17_Sp2_HP_a_1_1x_Akaido_Mikhalrudaya
                
                StringParser parser = new StringParser(name,"_");
                String token = parser.getTokenIfMatches("F[0-9]*");
                
                if (token!=null){
                 logger.info(token); 
                }
              }
            }
            allModifiedTrees.add(currentTree);
          } else {
            logger.error("Not Simple rooted tree");
          }
          
          
          // treeIndex restarts at 0 for each file, while totalTreeCount runs across all files.
          treeIndex++;
          totalTreeCount++;
        }
        reader.close();
      }
      
      logger.info("Finished import");

    }catch (Exception nexExc) {
      // An import failure stops the run before any output is written.
      throw new RuntimeException(nexExc);
    }
    
    // All trees are exported together. closeBlock ends the Nexus block before the writer is
    // flushed and closed. Unlike import failures, an IOException here is printed and not rethrown.
    try {
      // Write file with all trees
      
      FileWriter fw = new FileWriter(outFileName);
      NexusExporter exporter=new NexusExporter(fw);
      exporter.exportTrees(allModifiedTrees);
      exporter.closeBlock();
      
      
      fw.flush();
      fw.close();
      
      addMsg("Finished, output saved in file "+outFileName);
      
      
    } catch (IOException e) {
      e.printStackTrace();
    }

    
    
  }
  
  
  private static String getTokenIfContains(String string){
    return null;
  }
  
  
  /**
   * Reverses in place by swapping from both ends toward the middle. For example, [1,2,3,4,5] swaps
   * 1 with 5 and 2 with 4 and leaves 3 where it is. For an empty array right starts at -1, so the
   * loop does not run.
   */
  public static void reverse(int[] array)
  {
      // swap the values at the left and right indices
      int left = 0;
      int right = array.length - 1;

      while( left < right )
      {
          int temp = array[left];
          array[left] = array[right];
          array[right] = temp;

          left++;
          right--;
      }
  }

  
  /**
   * Fails fast when the internal-node counts differ. Otherwise, every internal node of tree1 must
   * find a node in tree2 with the same leaf-taxon set. Each lookup scans all of tree2's nodes, so
   * the cost grows with the product of the two node counts.
   */
  private boolean compareTrees(SimpleRootedTree tree1,SimpleRootedTree tree2){
    Set<Node> nodes1=tree1.getInternalNodes();
    
    int numberOfNodes=nodes1.size();
    if (numberOfNodes!=tree2.getInternalNodes().size()){
      logger.warn("NodeCountDifferent");
      return false;
    }
    
    for (Node currentNode:nodes1){
      List<Taxon> allTaxonOnCurrentNode=getAllTaxonOnNode(tree1,currentNode);
      if (!isNodeOfTaxaInTree(allTaxonOnCurrentNode, tree2)){
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Linear search for any internal node of tree whose leaf taxa match nodeOfTaxa in any order.
   */
  private boolean isNodeOfTaxaInTree(List<Taxon> nodeOfTaxa, SimpleRootedTree tree){
    Set<Node> nodes=tree.getInternalNodes();
    for (Node currentNode:nodes){
      List<Taxon> allTaxonOnCurrentNode=getAllTaxonOnNode(tree,currentNode);
      
      if (isListOfTaxonSame(nodeOfTaxa, allTaxonOnCurrentNode)){
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * The check ignores order: the sizes must be equal, and each taxon of list1 must be found in
   * list2 through contains, which compares with Taxon.equals.
   */
  private boolean isListOfTaxonSame(List<Taxon> list1,List<Taxon> list2 ){
    if (list1.size()!=list2.size()){
      return false;
    }
    
    for (Taxon taxon:list1){
      if (!list2.contains(taxon)){
        return false;
      }
    }
    
    return true;
  }
  
  //A node is identified by the taxa that exist on the node
  private static List<Taxon> getAllTaxonOnNode(SimpleRootedTree tree,Node node){
    
    // The fresh Vector is the accumulator that addAllChildren fills, so each call starts from an
    // empty leaf list. The leaves found are then mapped to their taxa.
    List<Node> allSubnodes=new Vector<Node>();
    List<Node> allChildren=addAllChildren(tree,node,allSubnodes);
    
    List<Taxon> allTaxon=getAllTaxon(tree,allChildren);
    return allTaxon;
  }
  
  /**
   * Fingerprint of a node's leaf set that does not depend on order. Each taxon's hashCode becomes
   * decimal text, the texts are sorted as strings and concatenated, and the result is hashed. For
   * example, hashes 12 and 3 always give "123", whichever leaf came first.
   */
  private static int getHashOfAllTaxonOnNode(SimpleRootedTree tree,Node node){
    
    List<Taxon> allTaxon=getAllTaxonOnNode(tree,node);
    
    ArrayList<String> allHash=new ArrayList<String>();
    for (Taxon taxon:allTaxon){
      allHash.add(Integer.toString(taxon.hashCode()));
    }

    Collections.sort(allHash);
    String total="";
    for(String aHash:allHash){
      total=total + aHash;
    }

    return total.hashCode();
  }
  
  /**
   * Applies the same sort-and-concatenate scheme one level up, over the hashes of all internal
   * nodes. The tree hash therefore does not depend on node iteration order or child order.
   */
  private static int hashTree(SimpleRootedTree tree){
    Set<Node> nodes=tree.getInternalNodes();

    ArrayList<String> allHash=new ArrayList<String>();
    for (Node currentNode:nodes){
      int hash=getHashOfAllTaxonOnNode(tree,currentNode);
      allHash.add(Integer.toString(hash));
    }

    Collections.sort(allHash);
    String total="";
    for(String aHash:allHash){
      total=total + aHash;
    }

    return total.hashCode();
  }
  
  /**
   * Only external nodes contribute taxa; internal nodes in the list are passed over.
   */
  private static List<Taxon> getAllTaxon(SimpleRootedTree tree, List<Node> allNodes){
    List<Taxon> allTaxon=new Vector<Taxon>();
    
    Iterator<Node> iter=allNodes.iterator();
    while(iter.hasNext()){
      Node currentNode=iter.next();
      if (tree.isExternal(currentNode)){
        allTaxon.add(tree.getTaxon(currentNode));
      }
    }
    
    return allTaxon;
  }
  
  //Get all children to take names from.
  private static List<Node> addAllChildren(SimpleRootedTree tree, Node parent,List<Node> allChildren) {
    // Depth-first recursion into the shared list. A child with children is descended into and not
    // added itself, and a childless child is appended. The result holds only the leaves below
    // parent, in child order. A leaf parent returns the list unchanged.
    List<Node> children=tree.getChildren(parent);
    Iterator<Node> iter=children.iterator();
    while(iter.hasNext()){
      Node child=iter.next();
      List<Node> grandChildren=tree.getChildren(child);
      if (grandChildren.size()>0){
        allChildren=addAllChildren(tree,child,allChildren);
      } else {
        //When no more children are found, add to taxon list
        allChildren.add(child);
      }
    }
    
    return allChildren;
  }
  
  /**
   * Progress messages go to standard output, separate from the log4j logger.
   */
  public static void addMsg(String msg) {
    System.out.println(msg);
  }
  
}
