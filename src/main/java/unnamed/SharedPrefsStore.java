/*
 * Wraps one named, private SharedPreferences file for subclasses. Reads go straight to the
 * preferences. Writes pile up in one lazily created Editor and persist only when commit is called,
 * and reads don't see them until then.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {

	 private SharedPreferences preferences;
	 private SharedPreferences.Editor editor;

	 protected SharedPrefsStore(Context context, String name) {
	 preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	 }

	 /**
	  * Created on the first put and kept, so every put until commit lands in the same batch.
	  */
	 private void ensureEditor() {
	 if (editor == null) {
	 editor = preferences.edit();
	 }
	 }

	 protected boolean getBoolean(String key, boolean defaultValue) {
	 return preferences.getBoolean(key, defaultValue);
	 }

	 protected void putBoolean(String key, boolean value) {
	 ensureEditor();
	 editor.putBoolean(key, value);
	 }

	 protected int getInt(String key, int defaultValue) {
	 return preferences.getInt(key, defaultValue);
	 }

	 protected void putInt(String key, int value) {
	 ensureEditor();
	 editor.putInt(key, value);
	 }

	 protected long getLong(String key, long defaultValue) {
	 return preferences.getLong(key, defaultValue);
	 }

	 protected void putLong(String key, long value) {
	 ensureEditor();
	 editor.putLong(key, value);
	 }

	 protected String getString(String key, String defaultValue) {
	 return preferences.getString(key, defaultValue);
	 }

	 protected void putString(String key, String value) {
	 ensureEditor();
	 editor.putString(key, value);
	 }

	 /**
	  * commit writes synchronously and does nothing if nothing was ever put. The Editor is kept
	  * afterwards, so later puts need another commit.
	  */
	 public void commit() {
	 if (editor != null) {
	 editor.commit();
	 }
	 }
}
