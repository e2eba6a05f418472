/*
 * Binds each UserScheduleList to a listview_intetviewhistory_position row, reusing the recycled
 * view and setting four TextViews: company name, position, interview date and interview time. The
 * inflater is fetched on first use, and the list is read on each call, so changes show after
 * notifyDataSetChanged.
 */
package com.quaretra.kuguajob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.model.UserScheduleList;

import java.util.List;

/**
 * Adapter for the user's interview bookings, on the interview history row. It keeps the caller's
 * list by reference.
 */
public class UserScheduleListAdapter extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater inflater;
	private List<UserScheduleList> userScheduleItems;

	public UserScheduleListAdapter(Activity activity, List<UserScheduleList> userScheduleItems)
	{
		this.activity = activity;
		this.userScheduleItems = userScheduleItems;
	}

	@Override
	public int getCount()
	{
		return userScheduleItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return userScheduleItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it moves when rows are added or removed.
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
			// A row is inflated only when the ListView offers none to recycle; all four fields are
			// rewritten below, so a reused row keeps no old text.
			convertView = inflater.inflate(R.layout.listview_intetviewhistory_position, null);
		}

		UserScheduleList schedule = userScheduleItems.get(position);

		((TextView) convertView.findViewById(R.id.tv_intetview_history_displayneme)).setText(schedule.getName());

		((TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_position)).setText(schedule.getPosition());

		// the date already carries its label
		((TextView) convertView.findViewById(R.id.tv_intetview_history_date)).setText(schedule.getInterview_date());

		((TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_status)).setText(schedule.getInterview_time());

		return convertView;
	}

}
