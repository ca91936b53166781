/*
 * Shows a dialog holding a wheel picker whose items come from the WheelData supplied through
 * initData. initData must be called before the dialog is created, because onCreateDialog reads the
 * title and items from that data. Items are loaded by a background task. Until that task finishes,
 * the wheel shows a single empty placeholder item. Pressing Done passes the chosen item to the
 * data's positiveAction, stores the chosen position back into the data, and then runs the optional
 * callback.
 */
package com.quabetro.izdorov.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.WheelEx;
import com.quabetro.izdorov.model.other.wheel.WheelData;
import com.quabetro.izdorov.model.other.wheel.WheelItemData;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MWheelDialogFragment extends DialogFragment	{

	private WheelEx wheel;
	private SCallback callback;
	private WheelData data;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)	{
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.screen_wheel_dialog, null);
		adb.setView(view);

		// Инициализация и настройка Dialog из разметки
		initComponents(view);
		initListenes(adb);
		adb.setTitle(data.getTitle());
		//to prevent null value
		List<WheelItemData> list = new ArrayList<WheelItemData>();
		list.add(new WheelItemData(0L, ""));
		// The placeholder stays in place if the background load fails, because onPostExecute then
		// receives null and skips the update.
		wheel.initData(list);

		// The task reads the items off the UI thread and applies them to the wheel in
		// onPostExecute.
		HPAsyncTask task = new HPAsyncTask(HPModel.getInstance().getCurrentActivity(), true)	{

			@Override
			protected Object doInBackground(Object... params)	{

				List<WheelItemData> list = null;
				try	{
					list = MWheelDialogFragment.this.data.getData();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(Object result)	{
				if (result != null)	{
					wheel.initData((List<WheelItemData>) result);
					// The saved position is applied only after the real items are set, so it
					// indexes the loaded list rather than the one-item placeholder.
					wheel.setSelectItemPosition(MWheelDialogFragment.this.data.getSelectItemPosition());
				}
				super.onPostExecute(result);
			}

		};
		task.execute();

		return adb.create();
	}

	private void initListenes(AlertDialog.Builder adb)	{

		adb.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)	{
				MWheelDialogFragment.this.dismiss();
			}

		});

		adb.setPositiveButton(R.string.button_done, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// positiveAction runs first; if it throws SQLException, the position is not
					// saved and the callback does not run.
					data.positiveAction(wheel.getSelectItem());
					data.setSelectItemPosition(wheel.getSelectItemPosition());
					if(callback != null)	{
						callback.run(null);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		});

	}

	private void initComponents(View view)	{
		wheel = (WheelEx) view.findViewById(R.id.wheel);
	}

	/**
	 * This must be called before the dialog is shown; setSelectPosition and getSelectPosition also
	 * depend on data being set here.
	 */
	public void initData(SCallback callback, WheelData data)	{
		this.data = data;
		this.callback = callback;
	}

	public void setSelectPosition(int position)	{
		data.setSelectItemPosition(position);
	}

	public int getSelectPosition()	{
		return data.getSelectItemPosition();
	}

}
