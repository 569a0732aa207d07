package kb2.soft.carexpenses;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The root list of the settings (xml/pref_root). Each entry opens a sub-screen through the
 * activity's Callback: entry n, in the order of the list, opens NestedPreferencesFragment n.
 */
public class FragmentSettings extends PreferenceFragment {

	public interface Callback {
		void onNestedPreferenceSelected(int key);
	}

	private Callback mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (Callback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_root);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		// The entries are ordered as added, from 0.
		mCallback.onNestedPreferenceSelected(preference.getOrder() + 1);
		return true;
	}
}
