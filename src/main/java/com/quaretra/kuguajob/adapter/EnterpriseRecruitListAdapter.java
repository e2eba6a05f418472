/*
 * Shows EnterpriseScheduleList records as recruitment rows with position, salary and shift. It
 * follows the same flow as the other schedule adapters. The inflater is created lazily, and a row
 * is inflated only when none is recycled. The three TextViews are then looked up and filled from
 * the record at the position. A debug line is logged on every bind.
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

public class EnterpriseRecruitListAdapter extends BaseAdapter
{
	public static final String TAG = "[" + EnterprisePositionListAdapter.class.getSimpleName() + "] ";

	/**
	 * Adapter-wide fields reassigned on each getView call, valid only for the row currently being
	 * bound.
	 */
	private TextView tv_enterpriserecuritlist_position;
	private TextView tv_enterpriserecuritlist_salary;
	private TextView tv_enterpriserecuritlist_shift;
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<EnterpriseScheduleList> enterpriseScheduleItems;
	
	public EnterpriseRecruitListAdapter(Activity activity, List<EnterpriseScheduleList> enterpriseScheduleItems)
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
		// Ids are positions, so they are not stable when the list changes.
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
		
		// Recycled rows skip inflation, so each of the three texts must be written below on every
		// call.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_enterprise_recurit, null);
		}
		
		Log.d("==>Log<==", TAG + "EnterpriseRecruitListAdapter launched");
		
		tv_enterpriserecuritlist_position = (TextView) convertView.findViewById(R.id.tv_enterpriserecuritlist_position);
		
		tv_enterpriserecuritlist_salary = (TextView) convertView.findViewById(R.id.tv_enterpriserecuritlist_salary);
		
		tv_enterpriserecuritlist_shift = (TextView) convertView.findViewById(R.id.tv_enterpriserecuritlist_shift);
		
		// getting enterprise schedule data for the row
		EnterpriseScheduleList enterpriseScheduleList = enterpriseScheduleItems.get(position);
		
		tv_enterpriserecuritlist_position.setText(enterpriseScheduleList.getPosition());
		
		// The salary text is taken straight from getTotal_salary, with no label or formatting.
		tv_enterpriserecuritlist_salary.setText(enterpriseScheduleList.getTotal_salary());
		
		tv_enterpriserecuritlist_shift.setText(enterpriseScheduleList.getShift());

		return convertView;
	}

}
