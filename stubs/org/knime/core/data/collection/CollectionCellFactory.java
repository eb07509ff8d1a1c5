/* Stand-in for the host platform's API: creates collection cells. */
package org.knime.core.data.collection;

import java.util.Collection;

import org.knime.core.data.DataCell;

/**
 * Creates collection cells.
 */
public final class CollectionCellFactory {

    private CollectionCellFactory() {
    }

    /**
     * @param cells the cells, in order
     * @return a list cell holding them
     */
    public static ListCell createListCell(final Collection<? extends DataCell> cells) {
        return new ListCell(cells);
    }
}
