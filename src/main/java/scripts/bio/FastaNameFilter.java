package scripts.bio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Cleans the sequence names in a fasta alignment file, pads every line
 * and writes the result back to the same file.
 *
 */
public class FastaNameFilter
{

	//
	// Statics
	//
	private static final String LF = System.getProperty("line.separator");

	public static void main(String[] args)
	{
		for (String arg:args) {
			System.out.println(arg);
        }
		File inputFile = new File("/home/user/projekt/ormbunkar/UpolypodsII_alignments_master/U2_matK.fas");
		
		if (args.length < 1) {
            System.out.println("filename argument needed - using default file: "+inputFile.getName());
		}
		else {
			System.out.println("arg ok");
			inputFile = new File(args[0]);
		}

		// Output replaces the input file. The whole file is read into memory first, so reading and
		// writing never overlap.
		File outputFile = inputFile;

		
		StringBuffer outBuffer = new StringBuffer(2000);
		String inLine = "";

		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));			
			while ((inLine = reader.readLine()) != null)
			{
				// filter unwanted stuff
				if (StringUtils.indexOf(inLine, '>') == 0)
				{
					// Only header lines, which start with '>', are changed. Spaces become
					// underscores before hyphens are deleted.
					inLine = StringUtils.replaceChars(inLine,' ','_');
					inLine = StringUtils.replace(inLine,"-","");
					inLine = StringUtils.replace(inLine,"\"","_");
					inLine = StringUtils.replace(inLine,"?","");
					inLine = StringUtils.replace(inLine,".","");
					inLine = StringUtils.replace(inLine,"/","_");
					inLine = StringUtils.replace(inLine,"|","_");
				}
				
				// Every line, sequence lines included, is padded to at least 100 characters;
				// longer lines are not cut.
				inLine = StringUtils.rightPad(inLine, 100, ' ');

				// append 
				outBuffer.append(inLine);
				outBuffer.append(LF);
			}
			reader.close();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			// nothing is written, so a failed read leaves the input file as it was
			return;
		}
		
		// write to file

		try
		{
			// No encoding is given, so the platform default charset is used.
			FileUtils.writeStringToFile(outputFile, outBuffer.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.out.println("file Done");
	}

	private static String removeFileSuffix(String in)
	{
		return StringUtils.substringBeforeLast(in, ".");
	}
}
