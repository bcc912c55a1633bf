/*
 * Lets the user type a place name, queries the location server and lists the matches. Picking one
 * ends the activity with RESULT_OK and the match's id and name. The server URL and language come
 * from the starting intent's extraLocationServerUrl and extraLanguage extras. Each search runs a
 * SearchTask; when it finishes without error, its JSON array replaces results and the adapter
 * rows, in the same order, so a row position indexes results directly.
 */
package yo.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import kit.base.Log;

import rs.lib.mp.task.Task;

import yo.app.R;

/**
 * Searches the location server for the typed name and returns the picked location as
 * extraLocationId and extraName.
 */
public class TvSearchActivity extends Activity {
	private ArrayAdapter<String> adapter;
	private JSONArray results = new JSONArray();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.tv_search);
		this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView list = findViewById(R.id.results);
		list.setAdapter(this.adapter);
		list.setOnItemClickListener((parent, view, position, id) -> pick(this.results.optJSONObject(position)));
		EditText query = findViewById(R.id.query);
		query.setOnEditorActionListener((view, actionId, event) -> {
			search(view.getText().toString().trim());
			return true;
		});
	}

	private void search(String query) {
		// A query that is blank after trimming sends no request.
		if (query.isEmpty()) {
			return;
		}
		Intent intent = getIntent();
		final SearchTask task = new SearchTask(intent.getStringExtra("extraLocationServerUrl") + "search?q=" + Uri.encode(query) + "&lang=" + intent.getStringExtra("extraLanguage"));
		task.onFinishSignal.add(event -> {
			if (task.getError() != null) {
				// On error the previous results stay on screen.
				Log.warning("search failed: " + task.getError());
				return;
			}
			this.results = task.result;
			this.adapter.clear();
			for (int i = 0; i < this.results.length(); i++) {
				// A match without a name shows an empty row, because optString defaults to "".
				this.adapter.add(this.results.optJSONObject(i).optString("name"));
			}
		});
		task.start();
	}

	private void pick(JSONObject location) {
		setResult(RESULT_OK, new Intent().putExtra("extraLocationId", location.optString("id")).putExtra("extraName", location.optString("name")));
		finish();
	}

	private static final class SearchTask extends Task {
		private final String url;
		private JSONArray result;

		SearchTask(String url) {
			this.url = url;
		}

		@Override
		protected void doRun() throws Exception {
			this.result = new JSONArray(get(this.url));
		}
	}
}
