/* Stand-in for the host platform's API: the factory of file stores for large cells. No converter here writes a file
 * store, so it holds nothing. */
package org.knime.core.data.filestore;

import org.knime.core.node.ExecutionContext;

/**
 * Creates file stores for cells that keep their data in files.
 */
public final class FileStoreFactory {

    private FileStoreFactory() {
    }

    /**
     * @param exec the context of the running node
     * @return a file store factory for it
     */
    public static FileStoreFactory createFileStoreFactory(final ExecutionContext exec) {
        // Ignores exec, unlike the platform.
        return new FileStoreFactory();
    }
}
