package tasks;

import android.os.AsyncTask;

/**
 * A background task that loads the routing graph; subclasses do the work in runInBackground.
 */
public abstract class GraphLoader extends AsyncTask<Object, Object, Object> {

	protected abstract Object runInBackground(Object[] params);

	@Override
	protected Object doInBackground(Object[] params) {
		// Runs on AsyncTask's worker thread, so runInBackground must not touch views.
		return runInBackground(params);
	}

	protected boolean isTaskCancelled() {
		return isCancelled();
	}
}
