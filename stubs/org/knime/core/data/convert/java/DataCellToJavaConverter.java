/* Stand-in for the host platform's API: converts a cell to a Java value. */
package org.knime.core.data.convert.java;

/**
 * Converts a cell to a Java value.
 *
 * @param <S> the type of the source cell
 * @param <D> the Java type of the result
 */
@FunctionalInterface
public interface DataCellToJavaConverter<S, D> {

    /**
     * @param source the cell
     * @return its value
     * @throws Exception if the cell cannot be converted
     */
    D convert(S source) throws Exception;
}
