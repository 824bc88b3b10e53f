package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Get server fix package.
 */
public class HRMsgGetServerFixes
        extends AbstractDispatcherMessage {

    /** Serial UID */
    private static final long serialVersionUID = 7575935514646133357L;

    /** Fix list */
    private List<String> fixes = new ArrayList<String>();

    /** Flag: Returns all fixes */
    private boolean wholeFixList = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetServerFixes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        // The header is sent without an instance, unlike the other dispatcher messages here.
        addHeaderWithoutInstance(MessageDescription.S_DISPATCHER.getCode());
        // The whole-list flag takes priority: "***" is sent instead of a count, and any listed
        // fixes are ignored on the wire.
        if (wholeFixList) {
            // Get all packs
            addString("***", 3);
        } else {
            // An empty list sends a literal "000" count and no names.
            if ((fixes == null) || fixes.isEmpty()) {
                addString("000", 3);
            } else {
                // Count in 3 digits, followed by each fix name in an 8-character field, in
                // insertion order. Duplicates are kept.
                addUInt(fixes.size(), 3); // Fix package count
                Iterator<String> it = fixes.iterator();
                while (it.hasNext()) {
                    String fixName = it.next();
                    addString(fixName, 8);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0));
        if (wholeFixList) {
            buffer.append(TString.addIndentLine("All fixes", 1));
        } else {
            buffer.append(TString.addIndentLine("Fixes count = " + TString.toString(fixes == null ? 0 : fixes.size()), 1));
        }
        // Fix names are listed even when the whole-list flag is set, although they are not sent in
        // that case.
        if (fixes != null) {
            Iterator<String> it = fixes.iterator();
            while (it.hasNext()) {
                String fixName = it.next();
                buffer.append(TString.addIndentLine("Fix name = " + fixName, 2));
            }
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExecutableCode() {
        return "*FIXBHR";
    }

    /**
     * Replaces the fix list with the given fix names.
     * <p>
     * A <code>null</code> collection clears the fix list.
     * </p>
     *
     * @param _fixes
     *            The fix names
     */
    public void setFixes(final Collection<String> _fixes) {
        if (_fixes != null) {
            // Copies the collection so later changes by the caller do not affect this message.
            fixes = new ArrayList<String>(_fixes);
        } else {
            fixes = new ArrayList<String>();
        }
    }

    /**
     * Adds fix to package list.
     * <p>
     * Does nothing, if the name is null or blank.
     * </p>
     *
     * @param fixName
     *            Package name
     * @return This
     */
    public HRMsgGetServerFixes addFix(final String fixName) {
        // Blank names are skipped here, but addFixes adds its entries unchecked.
        if (!StringUtils.isBlank(fixName)) {
            fixes.add(fixName);
        }
        return this;
    }

    /**
     * Adds fix names to the fix list.
     * <p>
     * Does nothing, if the collection is <code>null</code>.
     * </p>
     *
     * @param _fixes
     *            The fix names
     * @return This
     */
    public HRMsgGetServerFixes addFixes(final Collection<String> _fixes) {
        if (_fixes != null) {
            fixes.addAll(_fixes);
        }
        return this;
    }

    /**
     * Sets the flag whether all fixes are returned or not.
     *
     * @param wholeList
     *            <code>true</code> if all fixes are returned, <code>false</code> otherwise.
     */
    public void setWholeFixList(final boolean wholeList) {
        wholeFixList = wholeList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDispatcherServiceName() {
        return "GET_SERVER_FIXES";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        // Not handled
        return false;
    }

}
