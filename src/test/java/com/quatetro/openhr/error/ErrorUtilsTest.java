/*
 * Builds a server reply of four user errors by hand, reads it through HRResultDuplicateDossier on
 * a session with the ERROR_GROUPING feature, and checks how ErrorUtils groups the errors.
 * transform turns the flat array into a TreeRoot. Errors with no criteria stay at the root, and
 * the others go into groups named by their criteria. dispatchErrorsByDossier builds one such tree
 * per dossier. An error whose criteria name a group that does not exist is refused.
 */
package com.quatetro.openhr.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetro.io.SocketBlockReader;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.impl.ConnectedSession;
import com.quatetro.openhr.msg.HRResultDuplicateDossier;
import com.quatetro.openhr.msg.HRResultUserError;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class ErrorUtilsTest {

    /** A control error record in the zones layout, with the grouping criteria of the ERROR_GROUPING fix. */
    private static String error(String nudoss, String label, String... criteria) {
        // The record is the dossier id twice, then fixed zones, the label, "00" and the number of
        // criteria, then each criterion after the marker "02". The count takes one digit only for
        // fewer than ten criteria.
        StringBuilder record = new StringBuilder(nudoss + nudoss + "ZYAANOMUSE00000A5" + "00" + "  " + "CPZYAA001"
                + "   " + "0000000000" + "0004" + label + "00" + criteria.length);
        for (String criterion : criteria) {
            record.append("02").append(criterion);
        }
        return record.toString();
    }

    private static HRResultUserError.Error[] readErrors() throws IOException {
        // Four records: Err2 and the group label Grp1 for the first dossier, then Err3 and Err4
        // for the second. Grp1 carries only G1, Err2 and Err3 start with G1, and Err4 has no
        // criterion.
        String reply = "9A" + "00000000Y" + "97" + "**0004" + error("00000000A", "Err2", "G1", "E2")
                + error("00000000A", "Grp1", "G1") + error("00000000B", "Err3", "G1", "E3") + error("00000000B", "Err4");
        HRResultDuplicateDossier result = new HRResultDuplicateDossier();
        // The session carries ERROR_GROUPING, the feature under which the records are read
        // together with their grouping criteria.
        result.setSession(new ConnectedSession("APP0000000001", "I001").install(HRFeature.ERROR_GROUPING));
        // The frame is "0", then the reply's length zero-padded to ten digits, then the reply
        // itself; a 150-character reply gives the header 00000000150.
        String frame = "0" + StringUtils.leftPad(Integer.toString(reply.length()), 10, '0') + reply;
        result.read(new SocketBlockReader(new StringReader(frame)), null);
        return result.errors;
    }

    @Test
    public void groupedErrorsBecomeATreeAndAreDispatchedByDossier() throws IOException {
        HRResultUserError.Error[] errors = readErrors();

        TreeRoot tree = ErrorUtils.transform(errors);
        // Err4 has no criteria, so it sits at the root.
        assertEquals("Err4", tree.getErrors().get(0).getErrorLabel());
        ErrorGroup group = tree.getGroup("G1");
        assertEquals("Grp1", group.getLabel());
        // Group G1 holds Err2 and Err3; the record with G1 alone supplies the group's label and is
        // not counted as an error.
        assertEquals(2, group.getErrorCount());

        Map<Integer, TreeRoot> branches = ErrorUtils.dispatchErrorsByDossier(errors);
        // The branches come back keyed 1 and 2 in that order, one per dossier of the reply.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(branches.keySet().toArray()));
        assertEquals("Err2", branches.get(1).getGroup("G1").getErrors().get(0).getErrorLabel());
        // Dossier 1's only error sits in G1, so its root holds none; dossier 2 has Err3 in G1 and
        // Err4 at its root.
        assertEquals(0, branches.get(1).getErrorCount());
        assertEquals("Err3", branches.get(2).getGroup("G1").getErrors().get(0).getErrorLabel());
        assertEquals("Err4", branches.get(2).getErrors().get(0).getErrorLabel());
    }

    @Test
    public void errorWhoseParentGroupIsMissingIsRefused() {
        HRResultUserError.Error orphan = new HRResultUserError.Error();
        // The criteria X then Y need an existing group X to hang the error under; there is none,
        // so transform throws.
        orphan.groupingCriteria = Arrays.asList("X", "Y");
        try {
            ErrorUtils.transform(new HRResultUserError.Error[] { orphan });
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unable to find parent node with path <X>", e.getMessage());
        }
    }
}
