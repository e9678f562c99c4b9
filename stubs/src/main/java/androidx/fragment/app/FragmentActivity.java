package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment's FragmentActivity (an Android archive not on the build path).
 * The code uses it only as an Activity, so it adds nothing to one.
 */
public class FragmentActivity extends Activity {
}
