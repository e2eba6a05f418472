/*
 * Binds a list of ComList records to rows of the home listing layout. Each row shows a network
 * thumbnail, display name, salary, work position and work location. The adapter holds the caller's
 * list by reference, so getCount follows that list's current size, and clearData empties it in
 * place. The inflater is created on the first getView call and reused for every later row. The
 * Volley image loader comes from the AppController singleton and is shared by all rows.
 */
package com.quaretra.kuguajob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.ComList;

import java.util.List;

public class ComListAdapter extends BaseAdapter
{
    public static final String TAG = "[" + ComListAdapter.class.getSimpleName() + "] ";
	private Activity activity;
	private LayoutInflater inflater;
	private List<ComList> comItems;
	
	/**
	 * Fetched from the application-wide controller when the adapter is built; getView fetches it
	 * again if it is still null at that point.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	
	public ComListAdapter(Activity activity, List<ComList> comItems)
	{
		this.activity = activity;
		this.comItems = comItems;
	}
	
	@Override
	public int getCount()
	{
		return comItems.size();
	}
	
	@Override
	public Object getItem(int location)
	{
		return comItems.get(location);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an item's id changes when rows are inserted or
		// removed before it.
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
		
		// ListView passes back a scrapped row when it has one, and only then is inflation skipped,
		// so every field below must be set on each call or a reused row keeps the previous
		// record's values.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_home, null);
		}
		
		if (imageLoader == null)
		{
			imageLoader = AppController.getInstance().getImageLoader();
		}
		
		// Views are looked up again on every call. Values are written with setText; salary goes
		// through String.valueOf so that a number is shown as text instead of being taken as a
		// string resource id.
		NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.lviv_home_enterpriseimg);
		
		TextView displayname = (TextView) convertView.findViewById(R.id.lvtv_home_displayname);
		
		TextView salary = (TextView) convertView.findViewById(R.id.lvtv_home_salary);
		
		TextView workposition =(TextView) convertView.findViewById(R.id.lvtv_home_workposition);
		
		TextView worklocation =(TextView)convertView.findViewById(R.id.lvtv_home_worklocation);
		
		// getting com data for the row
		ComList cL = comItems.get(position);
		
		// thumbnail image
		thumbNail.setImageUrl(cL.getThumbnailUrl(), imageLoader);
		
		// displayname
		displayname.setText(cL.getDisplayname());
					
		// salary
		salary.setText(String.valueOf(cL.getSalaryToShow()));
		
		// workposition
		workposition.setText(cL.getWorkPosition());
		
		// worklocation
		worklocation.setText(cL.getWorklocation());

		return convertView;
		
	}
	
	    /**
	     * Empties the same list object the constructor received, so the caller's list is cleared
	     * too and getCount returns 0 until items are added again.
	     */
	    public void clearData()
	    {
	        // clear the data
	        comItems.clear();
	    }
	
}
