/* Stand-in for the host platform's API: a cell holding a string. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a string.
 */
public final class StringCell extends DataCell {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(StringCell.class);

    private final String m_value;

    private StringCell(final String value) {
        // Accepts null; the platform's StringCell throws on null.
        m_value = value;
    }

    /**
     * @return the value
     */
    public String getStringValue() {
        return m_value;
    }

    /**
     * Creates these cells.
     */
    public static final class StringCellFactory {

        private StringCellFactory() {
        }

        /**
         * @param value the value
         * @return a cell holding it
         */
        public static DataCell create(final String value) {
            return new StringCell(value);
        }
    }
}
