/*
 * A common contract for the name formatters: format maps one sequence name to its rewritten form.
 */
package scripts.bio;

public interface SequenceNameFormatter {

  public abstract String format(String name);

}
