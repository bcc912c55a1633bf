package rs.lib.mp.event;

public class Event {
   /** Set by a listener that handled the event, so the dispatcher's caller skips its default. */
   public boolean consumed;
}
