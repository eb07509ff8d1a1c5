/* Stand-in for the host platform's API: creates Java-to-cell converters. */
package org.knime.core.data.convert.datacell;

import org.knime.core.data.filestore.FileStoreFactory;

/**
 * Creates converters from a Java type to cells.
 *
 * @param <S> the Java type of the source
 */
@FunctionalInterface
public interface JavaToDataCellConverterFactory<S> {

    /**
     * @param fileStoreFactory the file store factory for cells that need one
     * @return a converter
     */
    JavaToDataCellConverter<S> create(FileStoreFactory fileStoreFactory);
}
