/*
 * Switches the shared Moment between live time and a fixed local time. Both setters write the
 * Moment's package-private fields directly and then fire onChange, so listeners see the new state.
 */
package yo.lib.gl.stage;

import rs.lib.event.Signal;
import rs.lib.mp.event.Event;

public final class MomentController {
   /** Fired when the moment changes, so the view redraws. */
   public final Signal<Event> onChange = new Signal<>();
   private final Moment moment = new Moment();

   public Moment getMoment() {
      return moment;
   }

   public void setInstantLocalTimeMs(long ms) {
      moment.live = false;
      moment.localTimeMs = ms;
      onChange.dispatch(new Event());
   }

   public void goLive() {
      moment.live = true;
      onChange.dispatch(new Event());
   }
}
