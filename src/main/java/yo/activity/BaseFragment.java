package yo.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/** A fragment that its activity hands back presses and new intents to. */
public class BaseFragment extends Fragment {
   /** Returns true when the press is consumed. */
   public boolean onBackPressed() {
      return false;
   }

   public void onNewIntent(Intent intent) {
   }

   public void onEnterStarted() {
   }

   public void onVisibilityChanged(boolean visible) {
   }
}
