/*
 * Holds a tree, a precomputed hash and a count of how often the tree was seen. The constructor
 * already counts the first occurrence. compareTo orders stores by count in ascending order, so a
 * store seen 3 times sorts after one seen once (3 - 1 = 2).
 */
package scripts.bio;

import jebl.evolution.trees.SimpleRootedTree;

public class TreeStore implements Comparable<TreeStore>{
  
  public TreeStore(SimpleRootedTree inputTree, long inputTreeHash){
    tree=inputTree;
    treeHash=inputTreeHash;
    // counter starts at 0, so a new store reports a count of 1.
    counter++;
  }
  
  public int increaseCount(){
    counter++;
    return counter;
  }
  
  public SimpleRootedTree getTree(){
    return tree;
  }
  
  public int getCount(){
    return counter;
  }
  
  public int compareTo(TreeStore anotherTreeStore) {
    int otherCounter=anotherTreeStore.getCount(); 
    return counter-otherCounter;
  }
  
  public long treeHash() {
    return treeHash;
  }
  
  private SimpleRootedTree tree;
  private int counter;
  private long treeHash=0L;
}
