package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher<T> {
   private final List<EventListener<T>> listeners = new ArrayList<>();

   public void addListener(EventListener<T> listener) {
      listeners.add(listener);
   }

   public void removeListener(EventListener<T> listener) {
      listeners.remove(listener);
   }

   // Iterates over a copy, so a listener may remove itself while it runs.
   public void dispatch(T value) {
      for (EventListener<T> listener : new ArrayList<>(listeners)) {
         listener.onEvent(value);
      }
   }
}
