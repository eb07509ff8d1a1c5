/* Stand-in for the host platform's API: the base of table cells. */
package org.knime.core.data;

/**
 * The base of all cells of a table.
 */
public abstract class DataCell {
}
