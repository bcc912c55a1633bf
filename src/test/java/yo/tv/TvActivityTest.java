/*
 * Checks the TV activity under Robolectric: the navigation pane of locations docked beside the
 * content fragment, D-pad focus moves between them, and the search and settings activities it
 * starts for a result. setUp adds Paris to the shared Host model before launching TvActivity, then
 * finds the root fragment, its navigation child in the dock and the content view. A one-second
 * idle of the main looper after each step lets posted UI work settle. Helpers read back the listed
 * location names, the loaded landscape id and whether the pane is closed.
 */
package yo.tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import core.data.location.server.config.LocationServerConfig;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.landscape.card.LandscapeViewItem;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationManager;
import yo.tv.landscapes.LandscapeItem;
import yo.tv.landscapes.item.LandscapeItemView;
import yo.tv.settings.TvSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class TvActivityTest {
	/**
	 * The Host model's location manager, shared with the activity, so locations added here show up
	 * in its pane.
	 */
	private final LocationManager locations = Host.getInstance().getModel().getLocationManager();
	private TvActivity activity;
	private TvRootFragment root;
	private NavigationFragment navigation;
	private View content;

	@Before
	public void setUp() {
		// Added before launch so the pane lists it from the start; london appears by its id and
		// Paris by the name given here.
		locations.addLocation("paris", "Paris");
		activity = Robolectric.buildActivity(TvActivity.class).setup().get();
		idle();
		root = (TvRootFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		navigation = (NavigationFragment) root.getChildFragmentManager().findFragmentById(R.id.tv_navigation_dock);
		content = root.getContentFragment().getView();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// As the D-pad does: a focus search from the focused view, then requestFocus
	private void move(int direction) {
		View focused = activity.getWindow().getDecorView().findFocus();
		focused.focusSearch(direction).requestFocus(direction);
		idle();
	}

	private void key(int keyCode) {
		// A down and an up form one key press, as the activity receives from a remote.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	private List<String> listed() {
		List<String> names = new ArrayList<>();
		ViewGroup list = navigation.getLocationsView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each child of the locations view is read as a TextView.
			names.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private String landscape() {
		return root.getContentFragment().getController().getRoot().getLandscape().info.id;
	}

	private void assertClosed() {
		assertTrue(content.isFocused());
		// Closed means the content holds focus and the pane view is GONE.
		assertEquals(View.GONE, navigation.getView().getVisibility());
	}

	@Test
	public void startShowsClosedPaneAndFocusedContent() {
		assertEquals(List.of("london", "Paris"), listed());
		assertTrue(activity.findViewById(R.id.search).isShown() && activity.findViewById(R.id.settings).isShown());
		assertEquals(root.getContentFragment().getController().getView(), ((ViewGroup) content).getChildAt(0));
		assertTrue(content.isFocused());
		// Closed, the dock keeps a width of one pixel.
		assertEquals(1, activity.findViewById(R.id.tv_navigation_dock).getWidth());
		// Launch is logged under the yo.Analytics tag as tv_launch.
		assertTrue(ShadowLog.getLogsForTag("yo.Analytics").stream().anyMatch(log -> log.msg.equals("tv_launch")));
	}

	@Test
	public void focusLeftOpensPaneAndRightOrBackClosesIt() {
		move(View.FOCUS_LEFT);
		assertTrue(navigation.getLocationsView().hasFocus());
		// Open, the dock is as wide as the pane view.
		assertEquals(navigation.getView().getWidth(), activity.findViewById(R.id.tv_navigation_dock).getWidth());
		move(View.FOCUS_RIGHT);
		assertClosed();
		// Focus can enter the pane again while it is gone
		move(View.FOCUS_LEFT);
		assertTrue(navigation.getLocationsView().hasFocus());
		key(KeyEvent.KEYCODE_BACK);
		assertClosed();
		// Back closes the pane instead of finishing the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void choosingLocationSelectsItAndRefreshesContent() {
		move(View.FOCUS_LEFT);
		// Set before the click so the content reload picks up village as its landscape.
		Options.getRead().setString("landscape", "village");
		// Child 1 is Paris, after london.
		navigation.getLocationsView().getChildAt(1).performClick();
		idle();
		assertEquals("paris", locations.getSelectedId());
		assertEquals("village", landscape());
		assertClosed();
	}

	@Test
	public void searchAddsPickedLocationAndCancelChangesNothing() throws Exception {
		List<String> queries = new ArrayList<>();
		// A local HttpServer records each /search query and answers with one result;
		// LocationServerConfig.url is repointed so the search activity reaches it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = "[{\"id\":\"tokyo\",\"name\":\"Tokyo\",\"lat\":35.68,\"lon\":139.69}]".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		LocationServerConfig.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		activity.findViewById(R.id.search).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		TvSearchActivity search = Robolectric.buildActivity(TvSearchActivity.class, intent).setup().get();
		EditText query = search.findViewById(R.id.query);
		// The blank query sends no request, as the single recorded query shows.
		query.setText(" ");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		query.setText("tok");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = search.findViewById(R.id.results);
		// Polls up to 500 times, about five seconds plus idling, for the results to arrive.
		for (int i = 0; i < 500 && results.getCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		server.stop(0);
		// The typed text goes out as q, with the locale as lang.
		assertEquals(List.of("q=tok&lang=en"), queries);
		shadowOf(results).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The result is handed to TvActivity by hand, since the two activities are built
		// separately.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idle();
		// The picked result is appended to the pane under its name.
		assertEquals(List.of("london", "Paris", "Tokyo"), listed());
		// A cancelled search returns no intent
		activity.findViewById(R.id.search).performClick();
		intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(List.of("london", "Paris", "Tokyo"), listed());
	}

	@Test
	public void settingsMarksCardsAndChoosingUnlockedOneReloadsContent() {
		activity.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		TvSettingsActivity settings = Robolectric.buildActivity(TvSettingsActivity.class, intent).setup().get();
		ViewGroup cards = settings.findViewById(R.id.landscapes);
		// Four landscape cards; the first three are checked as selected, unlocked with a night
		// badge, and locked.
		assertEquals(4, cards.getChildCount());
		View meadow = cards.getChildAt(0), village = cards.getChildAt(1), seaside = cards.getChildAt(2);
		assertTrue(meadow.findViewById(R.id.selected).isShown() && !meadow.findViewById(R.id.night_container).isShown());
		assertTrue(village.findViewById(R.id.night_container).isShown() && !village.findViewById(R.id.locked_container).isShown());
		assertTrue(seaside.findViewById(R.id.iv_locked).isShown() && !seaside.findViewById(R.id.selected).isShown());
		TextView downloads = village.findViewById(R.id.downloads_container).findViewById(R.id.text);
		assertFalse(downloads.isShown());
		village.requestFocus();
		// The downloads count is shown only once the card has focus; larger counts are
		// abbreviated, as seaside's 2.3K shows.
		assertEquals("640", downloads.getText().toString());
		assertTrue(downloads.isShown());
		assertEquals("2.3K", ((TextView) seaside.findViewById(R.id.downloads_container).findViewById(R.id.text)).getText().toString());
		// A card bound again shows the new item's bottom section: a title alone, then none
		LandscapeViewItem titled = new LandscapeViewItem();
		titled.showTitle = true;
		((LandscapeItemView) village).bindItem(new LandscapeItem(titled));
		assertTrue(village.findViewById(R.id.title_container).findViewById(R.id.text).isShown());
		((LandscapeItemView) village).bindItem(new LandscapeItem(new LandscapeViewItem()));
		// Even activated, a card bound to an item with no title hides its bottom section.
		village.setActivated(true);
		assertFalse(village.findViewById(R.id.bottom_container).isShown());
		seaside.performClick();
		// Clicking the locked card keeps the settings open.
		assertFalse(settings.isFinishing());
		village.performClick();
		assertTrue(settings.isFinishing());
		assertEquals(1, shadowOf(settings).getResultCode());
		// Choosing an unlocked card finishes settings with result code 1, but the content keeps
		// meadow until that result reaches TvActivity.
		assertEquals("meadow", landscape());
		shadowOf(activity).receiveResult(intent, 1, null);
		idle();
		// Delivering result code 1 reloads the content with the chosen village landscape.
		assertEquals("village", landscape());
	}
}
