/*
 * Renders MapPinInfoList records as rows with position, salary range and shift. getView creates
 * the inflater lazily and inflates a row only when no recycled view is supplied. It then looks up
 * three TextViews and fills them from the record at the position. The list is the caller's, held
 * by reference.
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
import com.quaretra.kuguajob.model.MapPinInfoList;

import java.util.List;

public class MapPinInfoListAdapter extends BaseAdapter
{
	/**
	 * Adapter-wide and overwritten on each getView call, so they refer only to the row most
	 * recently bound.
	 */
	private TextView tv_mappininfo_position;
	private TextView tv_mappininfo_salary;
	private TextView tv_mappininfo_shift;
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<MapPinInfoList> mapPinInfoListItems;

	public MapPinInfoListAdapter(Activity activity, List<MapPinInfoList> mapPinInfoListItems)
	{
		this.activity = activity;
		this.mapPinInfoListItems = mapPinInfoListItems;
	}

	@Override
	public int getCount()
	{
		return mapPinInfoListItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mapPinInfoListItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids are not stable when items change.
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
			// Recycled rows skip inflation and still show stale text until the three setText calls
			// below run.
			convertView = inflater.inflate(R.layout.listview_mappininfo, null);
		}
		
		tv_mappininfo_position = (TextView) convertView.findViewById(R.id.tv_mappininfo_position);
		
		tv_mappininfo_salary = (TextView) convertView.findViewById(R.id.tv_mappininfo_salary);
		
		tv_mappininfo_shift = (TextView) convertView.findViewById(R.id.tv_mappininfo_shift);
		
		// getting map pin info data for the row
		MapPinInfoList mapPinInfoList = mapPinInfoListItems.get(position);
		
		tv_mappininfo_position.setText(mapPinInfoList.getPosition());
		
		// Joins the minimum and maximum with " - ", so a minimum of 3000 and a maximum of 5000 are
		// shown as "3000 - 5000"; the concatenation also guarantees setText receives text.
		tv_mappininfo_salary.setText(mapPinInfoList.getSalary_min() + " - " + mapPinInfoList.getSalary_max());
		
		tv_mappininfo_shift.setText(mapPinInfoList.getShift());

		return convertView;
	}

}
