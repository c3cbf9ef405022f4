/*
 * Declares an empty interface with no methods to implement.
 */
package views;

public interface ViewDelegate {
}
