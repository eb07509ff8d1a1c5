/* Stand-in for the host platform's API: creates cell-to-Java converters and names their Java class. */
package org.knime.core.data.convert.java;

/**
 * Creates converters from cells to a Java class.
 *
 * @param <S> the type of the source cell
 * @param <D> the Java type of the result
 */
public final class DataCellToJavaConverterFactory<S, D> {

    /**
     * A final class here; an interface in the platform.
     */
    private final Class<?> m_destinationType;

    private final DataCellToJavaConverter<S, D> m_converter;

    DataCellToJavaConverterFactory(final Class<?> destinationType, final DataCellToJavaConverter<S, D> converter) {
        m_destinationType = destinationType;
        m_converter = converter;
    }

    /**
     * @return a converter
     */
    public DataCellToJavaConverter<S, D> create() {
        return m_converter;
    }

    /**
     * @return the Java class the converters create
     */
    public Class<?> getDestinationType() {
        return m_destinationType;
    }
}
