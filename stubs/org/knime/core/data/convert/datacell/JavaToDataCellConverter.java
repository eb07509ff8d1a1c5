/* Stand-in for the host platform's API: converts a Java value to a cell. */
package org.knime.core.data.convert.datacell;

import org.knime.core.data.DataCell;

/**
 * Converts a Java value to a cell.
 *
 * @param <S> the Java type of the source
 */
@FunctionalInterface
public interface JavaToDataCellConverter<S> {

    /**
     * @param source the value
     * @return a cell holding it
     * @throws Exception if the value cannot be converted
     */
    DataCell convert(S source) throws Exception;
}
