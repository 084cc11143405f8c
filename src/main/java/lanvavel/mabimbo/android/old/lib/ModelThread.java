/*
 * Runs a model request on a background thread and hands its result to the UI thread.
 * doInBackground calls modelCall(id), then onPostExecute either shows an error popup built from
 * the request's error code or passes the data to uiCall. The activity must be a
 * CustomFragmentActivity, because both phases cast to it and doInBackground decrements its
 * nbThreadsRun counter on every run. The static Model.lastId remembers the last real id, so runs
 * with id -1 or -2 can reuse it.
 */
package lanvavel.mabimbo.android.old.lib;

import android.app.Activity;
import android.os.AsyncTask;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.ApplicationModel;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.http.HTTP;
import lanvavel.mabimbo.android.old.lib.interfaces.ModelInterface;

/**
 * The thread which call the model after
 */
public class ModelThread extends AsyncTask<Object, Object, CustomMap>{

	private Integer id;
	/**
	 * Set from outside to cancel delivery of the result; it is checked after the background call
	 * and again on the UI thread.
	 */
	private Boolean shouldStop;
	private Activity activity;
	private Model model;
	private ModelInterface modelCall;

	/**
	 * ModelThread constructor
	 * @param activity the calling activity
	 * @param model the object that call the model
	 * @param id the constructor id
	 */
	public ModelThread(Activity activity, Model model, Integer id) {
		this.activity = activity;
		this.model = model;
		this.id = id;
		this.shouldStop = false;

		// The model is the default ModelInterface, and setModelCall can replace it, but
		// onPreExecute still reads haveLoader from model.
		modelCall = model;
	}

	/**
	 *  Sets the model interface implementation
	 * @param modelCall
	 */
	public void setModelCall(ModelInterface modelCall) {
		this.modelCall = modelCall;
	}

	/**
	 *  Sets the member shouldStop
	 * @param shouldStop
	 */
	public void setShouldStop(Boolean shouldStop) {
		this.shouldStop = shouldStop;
	}

	@Override
	protected void onPreExecute() {
		// The loader is shown only when the model asks for one, yet onPostExecute calls
		// onLoadFinish in every case.
		if (model.haveLoader) {
			((CustomFragmentActivity)activity).onLoad();
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(CustomMap response) {
		((CustomFragmentActivity)activity).onLoadFinish();

		// Only the maintenance error turns this off, so that popup is the only one shown without a
		// close control.
		boolean canClose = true;

		// The placeholder ids -1 and -2 never overwrite lastId. For example, after a run with id
		// 5, a later successful run with -1 calls uiCall with 5.
		if ((id != -1) && (id != -2)) {
			Model.lastId = id;
		}

		// Invalid or empty data: show an error popup instead of crashing
		if ((response == null) || (response.size() == 0)) {
			String errorText = activity.getString(R.string.ERROR_UNKNOWN);

			// Without a request or an error code, the generic unknown-error text is kept.
			if ((modelCall != null) && (modelCall.getRequest() != null) && (modelCall.getRequest().getError() != null)) {
				if (modelCall.getRequest().getError().equals(HTTP.ERROR_INVALID_TOKEN)) {
					errorText = "Invalid token";
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_JSON_RESPONSE)) {
					errorText = activity.getString(R.string.ERROR_UNKNOWN);
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_SERVER)) {
					errorText = activity.getString(R.string.E_CONNEXION_TIMEOUT);
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_TIMEOUT)) {
					errorText = activity.getString(R.string.E_CONNEXION_TIMEOUT);
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_INTERNET)) {
					errorText = activity.getString(R.string.E_CONNEXION_ERROR);
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_STRING)) {
					errorText = modelCall.getRequest().getStringError();
				}
				else if (modelCall.getRequest().getError().equals(HTTP.ERROR_MAINTENANCE)) {
					errorText = activity.getString(R.string.E_MAINTENANCE);
					canClose = false;
				}
				else {
					// An unrecognised code is blamed on connectivity if the network check fails,
					// and otherwise on too many requests.
					if (!ApplicationModel.checkNetwork(activity)) {
						errorText = activity.getString(R.string.E_CONNEXION_ERROR);
					}
					else {
						errorText = activity.getString(R.string.ERROR_TOO_REQUEST);
					}
				}
			}

			CustomPopup dialog;

			if ((modelCall != null) && (modelCall.getRequest() != null)) {
				U.log("error : " + errorText + "/" + modelCall.getRequest().getError());

				if (modelCall.getRequest() != null) {
					// The error code is cleared so that a later run of the same request starts
					// without it.
					modelCall.getRequest().setError(null);

					if (modelCall.getRequest().getStringError() != null) {
						// An uninitialised session is retried silently: the counter is decremented
						// and the same id is rerun through runThread, with no popup.
						if (modelCall.getRequest().getStringError().equals("Session unitialized")) {
							((CustomFragmentActivity)activity).nbThreadsRun--;

							modelCall.runThread(id);
							return;
						}
					}
				}
			}

			// No popup is shown while the activity is forcing a view reload.
			if (!CustomFragmentActivity.forceReloadView) {
				dialog = new CustomPopup(activity, activity.getString(R.string.BUG_TITLE), errorText);
				dialog.addButton(activity.getString(R.string.FORUM_TAB_BAR_REFRESH), -1);
				dialog.setShowClose(canClose);
				dialog.show();
			}
		}
		else {
			// This branch is reached when the stop flag was set after doInBackground finished, and
			// the result is then dropped.
			if (shouldStop) {
				((CustomFragmentActivity)activity).nbThreadsRun--;
				U.log("THREAD--");
				return;
			}
			else {
				if (response != null) {
					if ((id == -1) || (id == -2)) {
						id = Model.lastId;
					}

					// An exception thrown by uiCall is reported together with the response through
					// reportBug instead of propagating.
					try {
						if (modelCall != null) {
							modelCall.uiCall(id, response);
						}
					}
					catch (Exception e) {
						((CustomFragmentActivity)activity).reportBug(e, response);
					}
				}
			}
		}

		super.onPostExecute(response);
	}

	@Override
	protected CustomMap doInBackground(Object... params) {
		// Runs on the worker thread, and modelCall is used here without a null check.
		CustomMap data = modelCall.modelCall(id);

		// A stopped run returns null, which sends onPostExecute into the empty-response branch.
		if (shouldStop) {
			data = null;
			((CustomFragmentActivity)activity).nbThreadsRun--;
			U.log("THREAD--");
		}
		else {
			U.log("THREAD--");
			((CustomFragmentActivity)activity).nbThreadsRun--;
			// Clamped at zero so that surplus decrements cannot leave the counter negative on this
			// path.
			if (((CustomFragmentActivity)activity).nbThreadsRun < 0) {
				((CustomFragmentActivity)activity).nbThreadsRun = 0;
			}
			U.log("THREAD " + ((CustomFragmentActivity)activity).nbThreadsRun);
		}

		return data;
	}
}
