/* Stand-in for the host platform's API: the context a node runs in. It holds nothing here. */
package org.knime.core.node;

/**
 * The context of a running node.
 */
public class ExecutionContext {
}
