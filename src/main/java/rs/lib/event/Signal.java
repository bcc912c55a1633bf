/*
 * An event dispatcher with shorter add and remove names. The inherited dispatch runs the listeners
 * in the order they were added.
 */
package rs.lib.event;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;

public class Signal<T> extends EventDispatcher<T> {
   public void add(EventListener<T> listener) {
      addListener(listener);
   }

   public void remove(EventListener<T> listener) {
      removeListener(listener);
   }
}
