package kb2.soft.carexpenses;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import kb2.soft.carexpenses.common.AddData;

/** A sub-screen of the settings: key n shows xml/pref_nested_n. */
public class NestedPreferencesFragment extends PreferenceFragment {

	private static final String KEY = "key";

	public static NestedPreferencesFragment newInstance(int key) {
		NestedPreferencesFragment fragment = new NestedPreferencesFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(KEY, key);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids of pref_nested_1 to pref_nested_5 are consecutive.
		addPreferencesFromResource(R.xml.pref_nested_1 + getArguments().getInt(KEY) - 1);
		// The backup sub-screen saves the data to storage and restores it. The database is closed
		// around the copy, so that the file holds all of it; a restore restarts the app, which then
		// reads the restored data and preferences.
		if (getArguments().getInt(KEY) == 5) {
			findPreference(getString(R.string.sett_backup_save)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AddData.closeDB();
					ExportImportDB.exportDB(getActivity(), false);
					AddData.getDataBase(getActivity());
					return true;
				}
			});
			findPreference(getString(R.string.sett_backup_restore)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AddData.closeDB();
					ExportImportDB.importDB(getActivity());
					ExportImportDB.reStartApp(getActivity());
					return true;
				}
			});
		}
	}
}
