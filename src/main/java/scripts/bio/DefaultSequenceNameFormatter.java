package scripts.bio;

/**
 * Takes a fasta sequence name as input and returns a prettified name.
 */
public class DefaultSequenceNameFormatter implements SequenceNameFormatter {

	/**
	 * Null is returned as is; every hyphen becomes an underscore.
	 */
	public String format(String name) {
		
		// replace all '-' with '_'
		
		if(name != null){
			name =  name.replaceAll("\\-", "_");
		}
		
		return name;
	}

}
