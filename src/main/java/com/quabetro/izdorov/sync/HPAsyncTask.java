/*
 * Base for background tasks tied to a BaseActivity that manage its progress dialog around the
 * work. onPreExecute calls onStarted, which shows or hides the dialog depending on the flag;
 * onPostExecute and onCancelled both hide it. Every dialog call is skipped when the activity is
 * null, and any Throwable it raises is printed rather than rethrown, so a failing dialog call does
 * not stop the task's callbacks.
 */
package com.quabetro.izdorov.sync;

import android.os.AsyncTask;

import com.quabetro.izdorov.activity.base.BaseActivity;

public abstract class HPAsyncTask extends AsyncTask<Object, Object, Object> {
    protected BaseActivity baseActivity;
    /**
     * Defaults to true, so a task built with the one-argument constructor shows the dialog.
     */
    private Boolean isShowProgress = true;

    public HPAsyncTask(BaseActivity baseActivity) {
        super();
        this.baseActivity = baseActivity;
    }

    public HPAsyncTask(BaseActivity baseActivity, Boolean isShowProgress) {
        super();
        this.baseActivity = baseActivity;
        this.isShowProgress = isShowProgress;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (baseActivity != null) {
            try {
                baseActivity.hideProgressDialog();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * With progress turned off the dialog is hidden rather than left alone, which also dismisses a
     * dialog left open by an earlier task.
     */
    protected void onStarted() {
        if (baseActivity != null) {
            try {
                if (isShowProgress) {
                    baseActivity.showProgressDialog();
                } else {
                    baseActivity.hideProgressDialog();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (baseActivity != null) {
            try {
                baseActivity.hideProgressDialog();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the UI thread before doInBackground, so the dialog is handled
        // before any background work starts.
        onStarted();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }
}
