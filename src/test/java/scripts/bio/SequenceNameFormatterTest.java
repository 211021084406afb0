/*
 * Checks each SequenceNameFormatter against sample names. The regex formatter should return the
 * first match, or the name unchanged when nothing matches. The two Woodsia cases show which parts
 * of a name are kept.
 */
package scripts.bio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SequenceNameFormatterTest {

    @Test
    public void formattersFollowTheirExamples() {
        assertEquals("Sp7_Fid_a", new DefaultSequenceNameFormatter().format("Sp7-Fid-a"));
        assertEquals("Sp7_Fida_4_", new ProblematicSymbolsSequenceNameFormatter().format("Sp7 Fid-a.?_4|"));
        assertEquals("Sp7", new RegexSequenceNameFormatter("Sp[0-9]+").format("x_Sp7_Fid"));
        assertEquals("x_Fid", new RegexSequenceNameFormatter("Sp[0-9]+").format("x_Fid"));
        assertEquals("Sp7_Fid", new NameBeginSequenceNameFormatter(2, 0).format("Sp7 Fid_a_4"));
        assertEquals("Sp7_Fiddle_h4f_8x", new WoodsiaSequenceNameFormatter().format("Sp7_Fiddle_h4f_a_4_8x"));
        assertEquals("Sp7_Fiddle_h4f", new WoodsiaSequenceNameFormatter().format("Sp7_Fiddle_h4f_2_5bp"));
    }
}
