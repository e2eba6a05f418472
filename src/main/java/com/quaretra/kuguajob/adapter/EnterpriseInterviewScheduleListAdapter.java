/*
 * Renders EnterpriseScheduleList records as interview schedule rows. Each row shows date, time,
 * position and a labelled count of interviewers. getView inflates the row layout only when no
 * recycled view is offered, then looks up the four TextViews and fills them from the record at the
 * requested position. The TextView fields are adapter-wide state that every getView call
 * overwrites, so they refer only to the row bound most recently. The records list belongs to the
 * caller and is held by reference, not copied.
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
import com.quaretra.kuguajob.model.EnterpriseScheduleList;

import java.util.List;

public class EnterpriseInterviewScheduleListAdapter extends BaseAdapter
{
	public static final String TAG = "[" + EnterpriseInterviewScheduleListAdapter.class.getSimpleName() + "] ";

	/**
	 * Reassigned on every getView call; between calls they still point at whichever row was bound
	 * last.
	 */
	private TextView tv_enterpriseinterviewschedule_date;
	private TextView tv_enterpriseinterviewschedule_time;
	private TextView tv_enterpriseinterviewschedule_position;
	private TextView tv_enterpriseinterviewschedule_numberofinterviewer;
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<EnterpriseScheduleList> enterpriseScheduleItems;
	
	public EnterpriseInterviewScheduleListAdapter(Activity activity, List<EnterpriseScheduleList> enterpriseScheduleItems)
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
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Created lazily from the activity on the first row request, then reused for all later
		// rows.
		if (inflater == null)
		{
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// A new row is inflated only when no recycled view is passed in; because recycled rows are
		// reused, all four texts are set below on every call.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_enterprise_interview_schedule, null);
		}
		
		tv_enterpriseinterviewschedule_date = (TextView) convertView.findViewById(R.id.tv_enterpriseinterviewschedule_date);
		
		tv_enterpriseinterviewschedule_time = (TextView) convertView.findViewById(R.id.tv_enterpriseinterviewschedule_time);
		
		tv_enterpriseinterviewschedule_position = (TextView) convertView.findViewById(R.id.tv_enterpriseinterviewschedule_position);
		
		tv_enterpriseinterviewschedule_numberofinterviewer = (TextView) convertView.findViewById(R.id.tv_enterpriseinterviewschedule_numberofinterviewer);
		
		// getting enterprise schedule data for the row
		EnterpriseScheduleList enterpriseScheduleList = enterpriseScheduleItems.get(position);
		
		tv_enterpriseinterviewschedule_date.setText(enterpriseScheduleList.getInterview_date());
					
		tv_enterpriseinterviewschedule_time.setText(enterpriseScheduleList.getInterview_time());
		
		// String.valueOf makes setText take its CharSequence overload, whatever type the position
		// getter returns.
		tv_enterpriseinterviewschedule_position.setText(String.valueOf(enterpriseScheduleList.getPosition()));
		
		// Concatenation puts a fixed label before the count, so a count of 3 is shown as that
		// label followed by 3.
		tv_enterpriseinterviewschedule_numberofinterviewer.setText("面试人数: " + enterpriseScheduleList.getNumber_of_interviewers());

		return convertView;
	}



}
