/*
 * A callback with no arguments and no result, run by ThreadController.queueEvent and
 * Host.onHostReady.
 */
package rs.lib.mp;

public interface Action {
   void run();
}
