/*
 * Lists EnterpriseScheduleList records as position rows, each showing schedule id, position, start
 * date and end date. getView inflates the row layout only when no recycled view is passed in and
 * logs a debug line for every bind. It then fetches the four TextViews and writes the record's
 * values into them. The list is the caller's own, held by reference, so getCount reflects later
 * changes to it.
 */
package com.quaretra.kuguajob.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.model.EnterpriseScheduleList;

import java.util.List;

public class EnterprisePositionListAdapter extends BaseAdapter
{
	/**
	 * An instance field built from the runtime class, so a subclass would log under its own simple
	 * name.
	 */
	public final String TAG = "[" + getClass().getSimpleName() + "] ";

	/**
	 * Shared across calls and overwritten each time getView binds a row.
	 */
	private TextView tv_enterprisepositionlist_schedule_id;
	private TextView tv_enterprisepositionlist_position;
	private TextView tv_enterprisepositionlist_date_start;
	private TextView tv_enterprisepositionlist_date_end;
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<EnterpriseScheduleList> enterpriseScheduleItems;

	public EnterprisePositionListAdapter(Activity activity, List<EnterpriseScheduleList> enterpriseScheduleItems)
	{
		this.activity = activity;
		this.enterpriseScheduleItems = enterpriseScheduleItems;
	}

	@Override
	public int getCount()
	{
		return enterpriseScheduleItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return enterpriseScheduleItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids shift when earlier items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (inflater == null)
		{
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		if (convertView == null)
		{
			// Inflation happens only for a fresh row; a recycled row still shows its old record
			// until the setText calls below run.
			convertView = inflater.inflate(R.layout.listview_enterprise_position, null);
		}
		
		// Runs for every row bound, recycled or new, so scrolling logs one line per row shown.
		Log.d("==>Log<==", TAG + "EnterprisePositionListAdapter launched");
		
		tv_enterprisepositionlist_schedule_id = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_schedule_id);
		
		tv_enterprisepositionlist_position = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_position);
		
		tv_enterprisepositionlist_date_start = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_date_start);
		
		tv_enterprisepositionlist_date_end = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_date_end);
		
		// getting enterprise schedule data for the row
		EnterpriseScheduleList enterpriseScheduleList = enterpriseScheduleItems.get(position);
		
		tv_enterprisepositionlist_schedule_id.setText(enterpriseScheduleList.getSchedule_id());
		
		tv_enterprisepositionlist_position.setText(enterpriseScheduleList.getPosition());
		
		// String.valueOf sends the start date through setText's CharSequence overload regardless
		// of its declared type.
		tv_enterprisepositionlist_date_start.setText(String.valueOf(enterpriseScheduleList.getDate_start()));
		
		tv_enterprisepositionlist_date_end.setText(enterpriseScheduleList.getDate_end());
		

		return convertView;
	}

}
