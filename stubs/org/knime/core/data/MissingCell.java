/* Stand-in for the host platform's API: a cell whose value is missing. */
package org.knime.core.data;

/**
 * A cell that stands for a missing value.
 */
public final class MissingCell extends DataCell {

    /**
     * @param error why the value is missing; the stand-in does not keep it
     */
    public MissingCell(final String error) {
    }
}
