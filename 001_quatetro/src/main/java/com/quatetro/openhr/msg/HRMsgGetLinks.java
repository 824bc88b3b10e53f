/*
 * Builds a request for links, each named by a data structure name and a link name. Links added
 * through addLink are kept in a TreeSet ordered by their joined "structure.link" key, so
 * duplicates collapse and both doWrite and getDescription see the same sorted sequence. doWrite
 * emits the header, a code, the session language, the count and the pairs. getDescription lists
 * the link names grouped under each data structure.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class HRMsgGetLinks
        extends HRAnonymousMessage {

    /**
     * One requested pair. addLink fills the public fields directly, and equals, hashCode and
     * compareTo all use both fields.
     */
    public static class Link
            implements Serializable,
                Comparable<Link> {

        /** Serial UID */
        private static final long serialVersionUID = 1393346145109578985L;

        /** The data structure name */
        public String dataStructureName;

        /** The link name */
        public String linkName;

        @Override
        public boolean equals(final Object obj) {
            boolean equal = false;
            if (obj instanceof Link) {
                Link link = (Link) obj;
                equal = dataStructureName.equals(link.dataStructureName) && linkName.equals(link.linkName);
            }
            return equal;
        }

        @Override
        public int hashCode() {
            // Builds the hash from the same two fields that equals compares, so equal links always
            // get equal hashes.
            return dataStructureName.hashCode() * 11 + linkName.hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(final Link link) {
            // For example, structure "PA" with link "L1" gives "PA.L1", which sorts before "PA.L2"
            // and "PB.L1".
            String thisKey = dataStructureName + "." + linkName;
            String otherKey = link.dataStructureName + "." + link.linkName;
            return thisKey.compareTo(otherKey);
        }
    }

    /** Serial UID */
    private static final long serialVersionUID = 3357968698845864323L;

    /** Link set */
    private Set<Link> links = new TreeSet<Link>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetLinks();
    }

    /**
     * Adds link to message.
     *
     * @param dataStructureName
     *            The data structure name
     * @param linkName
     *            The link name
     * @return This
     */
    public HRMsgGetLinks addLink(final String dataStructureName, final String linkName) {
        Link link = new Link();
        link.dataStructureName = dataStructureName;
        link.linkName = linkName;
        // A pair equal under compareTo is already in the set and is not stored again.
        links.add(link);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProcessCode() {
        return "*I";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_ENTITY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0)).append(TString
                .addIndentLine("Link count = " + TString.toString(links.size()), 1));
        // LinkedHashMap keeps data structures in the order they are first met while walking the
        // sorted set, so the output follows the set's ordering.
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (Iterator<Link> it = links.iterator(); it.hasNext();) {
            Link link = it.next();
            List<String> list = map.get(link.dataStructureName);
            // The first link of a data structure creates its list, and later links of the same
            // structure append to it.
            if (list == null) {
                list = new ArrayList<String>(32);
                map.put(link.dataStructureName, list);
            }
            list.add(link.linkName);
        }
        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
            String curDataStructure = iter.next();
            List<String> list = map.get(curDataStructure);
            buffer.append(TString.addIndentLine("Data Structure " + curDataStructure + ": "
                    + Integer.toString(list.size()) + " link(s)", 2));
            // Joins one structure's names with commas on their own line at indent level 3, so [L1,
            // L2] becomes "L1,L2".
            buffer.append(TString.addIndentLine(StringUtils.join(list
                    .iterator(), ','), 3));
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
        // The layout after the header is a two-character code, the upper-cased session language
        // and a 4-wide link count. Then each pair follows with widths 2 and 2 and four whitespace
        // positions.
        addString("LC", 2);
        addChar(Character.toUpperCase(getSession().getLanguage()));
        addUInt(links.size(), 4);
        Iterator<Link> it = links.iterator();
        while (it.hasNext()) {
            Link link = it.next();
            addString(link.dataStructureName, 2);
            addString(link.linkName, 2);
            addWhitespace(4);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resume() {
        return super.resume() + "_LINKS";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

}
