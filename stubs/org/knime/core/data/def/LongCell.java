/* Stand-in for the host platform's API: a cell holding a long. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a long.
 */
public final class LongCell extends DataCell {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(LongCell.class);

    private final long m_value;

    /**
     * Private here; the platform's LongCell constructor is public.
     */
    private LongCell(final long value) {
        m_value = value;
    }

    /**
     * @return the value
     */
    public long getLongValue() {
        return m_value;
    }

    /**
     * Creates these cells.
     */
    public static final class LongCellFactory {

        private LongCellFactory() {
        }

        /**
         * @param value the value
         * @return a cell holding it
         */
        public static DataCell create(final long value) {
            return new LongCell(value);
        }
    }
}
