/*
 * Handles the server reply for one plan's subjects. It writes each active subject into
 * my_plans_subjects and deletes inactive ones. Work goes on only while activity.loadState is 5;
 * most paths end by setting it to 0, reloading the plan's subjects on screen and dismissing the
 * progress dialog. Error replies, empty replies and unparsable replies store nothing. A non-empty
 * error other than "142" is also shown as a toast.
 */
package plans.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.sync.ApiRequest;

import weltaro.ye.com.sanaunif2.plans.PlansActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

import database.DatabaseQueries;

/**
 * Handles the plan subjects response and stores the subjects in the local database.
 */
public final class PlanSubjectsCallback implements ApiRequest.Listener {
	public final PlansActivity activity;
	public final ProgressDialog dialog;
	public final int planId;

	public PlanSubjectsCallback(final PlansActivity activity, int planId, ProgressDialog dialog) {
		this.activity = activity;
		this.planId = planId;
		this.dialog = dialog;
	}

	@Override
	public void onError(VolleyError error) {
		// A network failure resets the state and redraws from whatever is already stored, then
		// tells the user.
		error.printStackTrace();
		activity.loadState = 0;
		activity.loadPlanSubjects(planId);
		dialog.dismiss();
		Toast.makeText(activity, "هناك خطأ في جلب البيانات", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(String responseStr) {
		// An empty reply is treated like a failure, but no toast is shown.
		if (responseStr == null || responseStr.equals("")) {
			activity.loadState = 0;
			activity.loadPlanSubjects(planId);
			dialog.dismiss();
			return;
		}

		// If loading was no longer in state 5 when the reply came, only the state is reset; the
		// dialog stays open and nothing is reloaded.
		if (activity.loadState != 5) {
			activity.loadState = 0;
			return;
		}

		boolean isResponseObjValid;

		// Only an "error" key takes this path: inside a subject's texts the quotes are escaped, so
		// a value that contains the word does not. No subjects are stored.
		if (responseStr.contains("\"error\":")) {

			try {
				JSONObject errObj = new JSONObject(responseStr);
				String error = errObj.getString("error");
				// An empty error or the value "142" skips the toast, but still resets, reloads and
				// dismisses below.
				if (!error.equals("") && !error.contentEquals("142")) {
					activity.loadState = 0;
					activity.loadPlanSubjects(planId);
					dialog.dismiss();
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			activity.loadState = 0;
			activity.loadPlanSubjects(planId);
			dialog.dismiss();
			return;
		}

		String jString = "";
		try {
			JSONObject obj = new JSONObject(responseStr);
			if (obj.has("subjects"))
				jString = obj.getString("subjects");
			else jString = "";

			// A missing key, an empty string, "[]" or an error text instead of a list all mean
			// there is nothing to store.
			if (jString.equals("") || jString.contentEquals("[]") || (!jString.startsWith("[") && jString.contains("error"))) {
				// The dialog is dismissed here and again at the end, where the reload also runs.
				isResponseObjValid = false;
				activity.loadState = 0;
				dialog.dismiss();
			} else {
				isResponseObjValid = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable reply falls through to the shared ending, which reloads and dismisses.
			isResponseObjValid = false;
			activity.loadState = 0;
		}

		if (isResponseObjValid) {

			if (activity.loadState != 5) {
				activity.loadState = 0;
				return;
			}

			final SQLiteDatabase db = activity.database;
			final String subjectsJson = jString;
			final boolean permLoad = activity.loadState == 5;
			if (permLoad) {
				if (!subjectsJson.equals("")) {

					JSONArray jSons;
					try {
						jSons = new JSONArray(subjectsJson);
						int jLen = jSons.length();
						if (jLen > 0) {
							// Old rows for this plan are cleared only when the new list has
							// entries, so a failed parse leaves them in place.
							final String whereClause = "p_id=" + planId;

							try {
								db.delete("my_plans_subjects", whereClause, null);
							} catch (Exception ignored) {
							}
						}

						for (int i = 0; i < jSons.length(); ++i) {

							// If loadState leaves 5 partway through, the remaining subjects are
							// skipped and rows already written stay.
							if (activity.loadState != 5) break;

							JSONObject object = jSons.getJSONObject(i);
							int subjectId = 0;
							String subjectName = "";
							String enName = "";
							String subjectKey = "";
							String majorName = "";
							int levelId = 0;
							int termId = 0;
							int tHours = 0;
							int pHours = 0;
							int aHours = 0;
							String req = "";
							int active = 1;

							// Only known keys are read, and unknown keys are ignored; a missing
							// key leaves the default set above.
							for (int k = 0; k < object.names().length(); ++k) {
								String colName = object.names().get(k).toString();
								if (colName.contentEquals("id")) subjectId = object.getInt(colName);
								else if (colName.contentEquals("arname"))
									subjectName = object.getString(colName);
								else if (colName.contentEquals("enname"))
									enName = object.getString(colName);
								else if (colName.contentEquals("key"))
									subjectKey = object.getString(colName);
								else if (colName.contentEquals("major_name"))
									majorName = object.getString(colName);
								else if (colName.contentEquals("level_id"))
									levelId = object.getInt(colName);
								else if (colName.contentEquals("term_id"))
									termId = object.getInt(colName);
								else if (colName.contentEquals("t_hours")) {
									String num = object.getString(colName);
									// The text is parsed only when activity.isPositiveNumber
									// accepts it, so for example "3" gives 3 and rejected text
									// leaves 0.
									if (activity.isPositiveNumber(num)) tHours = Integer.parseInt(num);
								} else if (colName.contentEquals("p_hours")) {
									String num = object.getString(colName);
									if (activity.isPositiveNumber(num)) pHours = Integer.parseInt(num);
								} else if (colName.contentEquals("a_hours")) {
									String num = object.getString(colName);
									if (activity.isPositiveNumber(num)) aHours = Integer.parseInt(num);
								} else if (colName.contentEquals("req"))
									req = object.getString(colName);
								else if (colName.contentEquals("active")) {
									// Any value other than 1 counts as inactive and leads to a
									// delete below.
									int jActive = object.getInt(colName);
									if (jActive == 1) active = 1;
									else active = 0;
								}
							}

							// Subjects with an id of 0 or less, including ones with no id key, are
							// skipped.
							if (subjectId > 0) {
								if (active == 1) {
									ContentValues values = new ContentValues();
									values.put("s_id", subjectId);
									values.put("p_id", planId);
									values.put("arname", subjectName);
									values.put("enname", enName);
									values.put("s_key", subjectKey);
									values.put("major_name", majorName);
									values.put("level_id", levelId);
									values.put("term_id", termId);
									values.put("t_hours", tHours);
									values.put("p_hours", pHours);
									values.put("a_hours", aHours);
									values.put("req", req);

									// Existence is checked by s_id alone, not by p_id. An empty or
									// "0" result means no row exists, so the subject is inserted.
									String query = DatabaseQueries.getField(db, "my_plans_subjects", "s_id", "s_id=" + subjectId);
									if (!query.equals("") && !query.contentEquals("0")) {
										try {
											db.update("my_plans_subjects", values, "s_id=" + subjectId, null);
										} catch (Exception ignored) {
										}
									} else {
										try {
											db.insert("my_plans_subjects", null, values);
										} catch (Exception ignored) {
										}
									}
								} else {
									// Inactive subjects are removed by s_id across every plan.
									try {
										db.delete("my_plans_subjects", "s_id=" + subjectId, null);
									} catch (Exception ignored) {
									}
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Shared ending: resets the state, refreshes the list from the database and closes the
		// dialog.
		activity.loadState = 0;
		activity.loadPlanSubjects(planId);
		dialog.dismiss();
	}

}
