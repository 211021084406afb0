/*
 * Runs each script end to end on small files created in a temporary folder and checks the files it
 * produces. Inputs are written with "\n" line ends, while the expected text uses the platform
 * separator. Several tests also run a second time with a nonexistent input file and assert that no
 * output file appears.
 */
package scripts.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BioScriptsTest {

    private static final String LF = System.getProperty("line.separator");

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String content) throws IOException {
        File file = new File(tmp.getRoot(), name);
        FileUtils.writeStringToFile(file, content);
        return file.getAbsolutePath();
    }

    private String read(String path) throws IOException {
        return FileUtils.readFileToString(new File(path));
    }

    @Test
    public void seqConcatJoinsFormattedNamesAndFillsMissingOnes() throws IOException {
        // With --namebegin 2, the headers "Sp1_Ab_a_1" here and "Sp1 Ab c 9" in b both become
        // Sp1_Ab, so their sequences end up on one output record.
        String a = write("a.fas", ">Sp1_Ab_a_1\nACGT\n>Sp2_Cd_b_2\nTT\nGG\n");
        // Sp3_Ef_x and Sp3_Ef_y both format to Sp3_Ef, so AAAAA is dropped. The trailing spaces
        // after CCCCC are stripped, which leaves b's longest sequence at 5.
        String b = write("b.fas", ">Sp1 Ab c 9\nCCCCC   \n>Sp3_Ef_x\nGGGGG\n>Sp3_Ef_y\nAAAAA\n");
        String out = tmp.getRoot() + "/out.fas";
        ABioScripts.main(new String[] {"--seqconcat", "--namebegin", "2", "-f", a, b, "-o", out});
        // Sp3_Ef exists only in b, so it gets "????" for a, whose longest sequence is 4.
        assertEquals(">Sp1_Ab" + LF + "ACGTCCCCC" + LF + ">Sp2_Cd" + LF + "TTGG?????" + LF
                + ">Sp3_Ef" + LF + "????GGGGG" + LF, read(out));
    }

    @Test
    public void findBestTreeCopiesHighestScoringFile() throws IOException {
        String low = write("low.tre", "[! GarliScore -1234.5]\ntree a = (A,B);\n");
        String best = write("best.tre", "[! GarliScore -1000.25]\ntree b = (A,B);\n");
        String none = write("none.tre", "tree c = (A,B);\n");
        String out = tmp.getRoot() + "/out.tre";
        // best.tre is expected because -1000.25 is the higher score; none.tre carries no score
        // line.
        ABioScripts.main(new String[] {"--findbesttree", "-f", low, best, none, "-o", out});
        assertEquals(read(best), read(out));
    }

    @Test
    public void topologyCountSkipsBurninAndRereadsItsOutput() throws IOException {
        // After burn-in skips t1, four trees remain. The assertions expect t2, t3 and t5 to count
        // as one topology even though their child order and branch lengths differ, and t4 as the
        // other. That gives 3 of 4 trees (75%) and 1 of 4 (25%).
        String trees = write("t.nex", "#NEXUS\nbegin trees;\n"
                + "tree t1 = ((A:1,C:1):1,(B:1,D:1):1);\n"
                + "tree t2 = ((A:1,B:1):1,(C:1,D:1):1);\n"
                + "tree t3 = ((B:1,A:1):1,(D:1,C:1):1);\n"
                + "tree t4 = ((A:1,C:1):1,(B:1,D:1):1);\n"
                + "tree t5 = ((A:2,B:1):1,(D:1,C:1):3);\n"
                + "end;\n");
        String out = tmp.getRoot() + "/u.nex";
        ABioScripts.main(new String[] {"--topologycount", "--burnin", "1", "-f", trees, "-o", out});
        String counted = read(out);
        assertTrue(counted, counted.contains("TotalTrees:4" + LF + "UniqueTrees:2" + LF));
        assertTrue(counted, counted.contains("COUNT\tPERCENTAGE" + LF + "3\t75%" + LF + "1\t25%" + LF));
        assertTrue(read(out + ".top-10").contains("TotalTrees:4"));

        String reread = tmp.getRoot() + "/u2.nex";
        // Reading the counted output back yields two trees, one per unique topology.
        ABioScripts.main(new String[] {"--topologycount", "-f", out, "-o", reread});
        assertTrue(read(reread).contains("TotalTrees:2" + LF + "UniqueTrees:2" + LF));

        String failed = tmp.getRoot() + "/u3.nex";
        ABioScripts.main(new String[] {"--topologycount", "-f", trees, tmp.getRoot() + "/none.nex", "-o", failed});
        assertFalse(new File(failed).exists());
    }

    @Test
    public void rateTreeConvReplacesBranchLengthsWithRates() throws IOException {
        // Each branch length should be replaced by the node's rate value, for example 0.12 by 0.5,
        // including C where rate comes after h.
        String in = write("r.tre", "tree t = ((A[&rate=0.5,h=1]:0.12,B[&rate=0.25,h=1]:0.3)[&rate=2.0,h=2]:0.7,C[&h=0,rate=1.5]:1.1);\n");
        String out = tmp.getRoot() + "/r.out";
        RateTreeConv.main(new String[] {"-f", in, "-o", out});
        assertEquals("tree t = ((A[&rate=0.5,h=1]:0.5,B[&rate=0.25,h=1]:0.25)[&rate=2.0,h=2]:2.0,C[&h=0,rate=1.5]:1.5);\n",
                read(out));
    }

    @Test
    public void fastaNameFilterCleansHeadersInPlace() throws IOException {
        String file = write("n.fas", ">Sp 1-a\"b?c.d/e|f\nAC GT\n");
        FastaNameFilter.main(new String[] {file});
        String[] lines = read(file).split(LF);
        // Space, '"', '/' and '|' are expected to become '_', and '-', '?' and '.' to be removed.
        assertEquals(">Sp_1a_bcd_e_f", lines[0].trim());
        assertEquals("AC GT", lines[1].trim());
        // The sequence line is expected to come back 100 characters long, keeping its inner space.
        assertEquals(100, lines[1].length());

        File missing = new File(tmp.getRoot(), "missing.fas");
        FastaNameFilter.main(new String[] {missing.getPath()});
        assertFalse(missing.exists());
    }

    @Test
    public void modifyTreeWritesTreesOfAllFilesToOneFile() throws IOException {
        String one = write("m1.tre", "#NEXUS\nbegin trees;\n"
                + "tree a = [&R] ((F17_Sp2_HP_a_1_1x[&prob=1.0]:1,B[&prob=1.0]:1)[&prob=0.9]:1,C[&prob=1.0]:1)[&prob=1.0];\nend;\n");
        String two = write("m2.tre", "#NEXUS\nbegin trees;\n"
                + "tree b = [&R] ((A[&prob=1.0]:1,C[&prob=1.0]:1)[&prob=0.6]:1,F3_x[&prob=1.0]:1)[&prob=1.0];\nend;\n");
        String out = tmp.getRoot() + "/mod.tre";
        ModifyTree.runModifyTreeFile(new String[] {"-f", one, two, "-o", out});
        String written = read(out);
        // Trees from both input files are expected in the single output file.
        assertTrue(written, written.contains("tree a = [&R] ((F17_Sp2_HP_a_1_1x[&prob=1.0]"));
        assertTrue(written, written.contains("tree b = [&R] ((A[&prob=1.0]"));
        assertTrue(written, written.contains("end;"));

        String failed = tmp.getRoot() + "/mod2.tre";
        ModifyTree.runModifyTreeFile(new String[] {"-f", one, tmp.getRoot() + "/none.tre", "-o", failed});
        assertFalse(new File(failed).exists());
    }
}
