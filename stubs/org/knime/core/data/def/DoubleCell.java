/* Stand-in for the host platform's API: a cell holding a double. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a double.
 */
public final class DoubleCell extends DataCell {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(DoubleCell.class);

    private final double m_value;

    /**
     * Private here; the platform's DoubleCell constructor is public.
     */
    private DoubleCell(final double value) {
        m_value = value;
    }

    /**
     * @return the value
     */
    public double getDoubleValue() {
        return m_value;
    }

    /**
     * Creates these cells.
     */
    public static final class DoubleCellFactory {

        private DoubleCellFactory() {
        }

        /**
         * @param value the value
         * @return a cell holding it
         */
        public static DataCell create(final double value) {
            return new DoubleCell(value);
        }
    }
}
