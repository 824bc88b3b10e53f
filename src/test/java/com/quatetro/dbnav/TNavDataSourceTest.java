/*
 * Checks a navigation data source that works only on memory storage. A Node with two columns is
 * bound to a Source and activated. It is then filled through add, moved through, trimmed and
 * sorted. names reads the NAME column of every record in current order so the test can check the
 * result. Source resets the cursors' data when the source connects.
 */
package com.quatetro.dbnav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetro.datasource.TDataNode;

import org.junit.Test;

/**
 * Local navigation: a TNavDataSource keeps the records of its node in memory storage;
 * inserted records are read back, moved through, deleted and sorted without any host.
 */
public class TNavDataSourceTest {

    /**
     * A column is set up with a name, a datatype with its size, and the position of its value in a
     * record; the datatype codes are passed through as given.
     */
    static class Col extends TDataNode.DataColumn {
        Col(String name, short type, int size, int index) {
            setName(name);
            setDatatype(type, size);
            setDataIndex(index);
        }
    }

    static class Node extends TNavDataNode {
        Node() {
            addColumn(new Col("NAME", (short) 13, 20, 0));
            addColumn(new Col("AGE", (short) 5, 4, 1));
        }

        @Override
        protected IFieldCollection getNavFieldCollection() {
            // Exposes the node's own columns as the navigation fields, in column order, with no
            // field flags set.
            return new IFieldCollection() {
                public int getFieldCount() { return getColumnCount(); }
                public String getFieldName(int i) { return getColumn(i).getName(); }
                public short getFieldDatatype(int i) { return getColumn(i).getDatatype(); }
                public short getFieldFlags(int i) { return 0; }
            };
        }
    }

    /** Resets the cursors' data on connect, as the extraction sources do. */
    static class Source extends TNavDataSource {
        @Override
        protected void resetDatabase(boolean connect, boolean refreshOnly) {
            super.resetDatabase(connect, refreshOnly);
            // This runs only on connect. A failure from resetData is rethrown unchecked because
            // this override of resetDatabase declares no checked exception.
            if (connect) {
                try {
                    getCursors().resetData();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void add(Node node, String name, int age) {
        // Each step must report success: add opens a new record, the two setters fill it, and post
        // stores it.
        assertTrue(node.add());
        node.setStringByName("NAME", name);
        node.setIntegerByName("AGE", age);
        assertTrue(node.post());
    }

    private static String[] names(Node node) {
        String[] result = new String[node.getRecordCount()];
        node.first();
        // i and the cursor advance together, so result[i] is the NAME of the i-th record counting
        // from the first.
        for (int i = 0; i < result.length; i++, node.next()) {
            result[i] = node.getStringByName("NAME");
        }
        return result;
    }

    @Test
    public void insertNavigateDeleteAndSort() throws Exception {
        TNavDataSource source = new Source();
        Node node = new Node();
        source.setDataNode(node);
        source.setActive(true);

        add(node, "Paul", 40);
        add(node, "Anna", 31);
        add(node, "Zoe", 25);
        assertEquals(3, node.getRecordCount());
        // Records keep insertion order, so the last one is Zoe, aged 25.
        assertTrue(node.last());
        assertEquals(25, node.getIntegerByName("AGE"));

        node.first();
        // From Paul, next lands on Anna, so delete removes Anna and leaves Paul and Zoe.
        assertTrue(node.next());
        assertTrue(node.delete());
        assertEquals(2, node.getRecordCount());

        node.sort(new ISortCompare() {
            public int compare(TNavDataNode n, int r1, int r2) {
                // The comparator moves the current record to read each age and returns age1 minus
                // age2; ages this small can't overflow the subtraction.
                n.setCurrentRecord(r1);
                int age1 = n.getIntegerByName("AGE");
                n.setCurrentRecord(r2);
                return age1 - n.getIntegerByName("AGE");
            }
        }, false, true);
        assertEquals(2, node.getRecordCount());
        // Sorted by age, Zoe (25) comes before Paul (40).
        assertArrayEquals(new String[] { "Zoe", "Paul" }, names(node));
    }
}
