/*
 * Displays InterviewHistory records as rows with display name, position, status and a labelled
 * creation time. getView creates the inflater lazily and inflates a row only when no recycled view
 * is supplied. It then looks up the TextViews by id and fills them from the record at the given
 * position. The TextView fields are adapter-wide and rebound on each call, so they describe only
 * the last row returned.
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
import com.quaretra.kuguajob.model.InterviewHistory;

import java.util.List;

public class InterviewHistoryListAdapter extends BaseAdapter
{
	public final String TAG = "[" + getClass().getSimpleName() + "] ";
	
	/**
	 * Overwritten each time a row is bound rather than kept per row.
	 */
	private TextView tv_intetview_history_displayneme;
	private TextView tv_intetview_history_date;
	private TextView tv_intetview_history_time;
	private TextView tv_intetview_history_position;
	private TextView tv_intetview_history_status;
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<InterviewHistory> userInterviewHistoryItems;
	
	public InterviewHistoryListAdapter(Activity activity, List<InterviewHistory> userInterviewHistoryItems)
	{
		this.activity = activity;
		this.userInterviewHistoryItems = userInterviewHistoryItems;
	}

	@Override
	public int getCount()
	{
		return userInterviewHistoryItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return userInterviewHistoryItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so it changes when earlier items are removed.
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
			// A recycled row keeps its old texts until the setText calls below replace them.
			convertView = inflater.inflate(R.layout.listview_intetviewhistory_position, null);
		}
		
		tv_intetview_history_displayneme = (TextView) convertView.findViewById(R.id.tv_intetview_history_displayneme);
		
		tv_intetview_history_position = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_position);
		
		tv_intetview_history_date = (TextView) convertView.findViewById(R.id.tv_intetview_history_date);
		
		tv_intetview_history_status = (TextView) convertView.findViewById(R.id.tv_enterprisepositionlist_status);
		
		// getting User Interview History data for the row
		InterviewHistory userInterviewHistoryList = userInterviewHistoryItems.get(position);
		
		tv_intetview_history_displayneme.setText(userInterviewHistoryList.getDisplayName());
		
		tv_intetview_history_position.setText(userInterviewHistoryList.getPosition());
		
		tv_intetview_history_status.setText(userInterviewHistoryList.getInterviewStatus());
		
		// A fixed label is concatenated before the raw creation-time value, which is shown exactly
		// as the getter returns it.
		tv_intetview_history_date.setText("申请时间：" + userInterviewHistoryList.getInterview_Createtime());	   

		return convertView;
	}

}
