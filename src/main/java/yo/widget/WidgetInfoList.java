/*
 * Keeps the app's widget entries in insertion order and dispatches onInfosChange with each newly
 * added entry right after storing it.
 */
package yo.widget;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.EventDispatcher;

/** The app's home screen widgets. */
public final class WidgetInfoList {
   public final EventDispatcher<Object> onInfosChange = new EventDispatcher<>();
   private final List<WidgetInfo> infos = new ArrayList<>();

   public List<WidgetInfo> getInfos() {
      return infos;
   }

   public void add(WidgetInfo info) {
      infos.add(info);
      onInfosChange.dispatch(info);
   }
}
