/* Stand-in for the host platform's API: a cell holding an int. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding an int.
 */
public final class IntCell extends DataCell {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(IntCell.class);

    private final int m_value;

    /**
     * Private here; the platform's IntCell constructor is public.
     */
    private IntCell(final int value) {
        m_value = value;
    }

    /**
     * @return the value
     */
    public int getIntValue() {
        return m_value;
    }

    /**
     * Creates these cells.
     */
    public static final class IntCellFactory {

        private IntCellFactory() {
        }

        /**
         * @param value the value
         * @return a cell holding it
         */
        public static DataCell create(final int value) {
            return new IntCell(value);
        }
    }
}
