/*
 * Binds ComList records to favourite-company rows showing thumbnail, display name, position count,
 * company size and work location. It follows the same flow as the home listing adapter but uses a
 * different row layout and different fields. The inflater is created on first use, and a row is
 * inflated only when none is recycled. The Volley image loader from the AppController singleton
 * loads each thumbnail by URL. A debug line is logged for every bind, and the records list is held
 * by reference.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.ComList;

import java.util.List;

public class MyFavoriteComListAdapter extends BaseAdapter
{
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
	private Activity activity;
	private LayoutInflater inflater;
	private List<ComList> myFavoriteComItems;
	
	/**
	 * Taken from the application singleton when the adapter is built; getView fetches it again if
	 * it is still null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	
	public MyFavoriteComListAdapter(Activity activity, List<ComList> myFavoriteComItems)
	{
		this.activity = activity;
		this.myFavoriteComItems = myFavoriteComItems;
	}
	
	@Override
	public int getCount()
	{
		return myFavoriteComItems.size();
	}
	
	@Override
	public Object getItem(int location)
	{
		return myFavoriteComItems.get(location);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions and change when earlier items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{        
        // Logs on every getView call, so scrolling produces one line per row bound.
        Log.d("==>Log<==", TAG + "In ComListAdapter!");
        
		if (inflater == null)
		{
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		if (convertView == null)
		{
			// A fresh row is inflated only without a recycled view, so every field below must be
			// set on each call.
			convertView = inflater.inflate(R.layout.listview_myfavorite_com, null);
		}
		
		if (imageLoader == null)
		{
			imageLoader = AppController.getInstance().getImageLoader();
		}
		
		// NetworkImageView loads the thumbnail from the record's URL through the shared loader.
		// The position count goes through String.valueOf so setText shows it as text instead of
		// treating it as a resource id.
		NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.lviv_myfavorite_com_enterpriseimg);
		
		TextView displayname = (TextView) convertView.findViewById(R.id.lvtv_myfavorite_com_displayname);
		
		TextView postion_number = (TextView) convertView.findViewById(R.id.lvtv_myfavorite_com_postion_number);
		
		TextView com_size =(TextView) convertView.findViewById(R.id.lvtv_myfavorite_com_size);

		TextView worklocation =(TextView)convertView.findViewById(R.id.lvtv_myfavorite_com_worklocation);
		
		// getting com data for the row
		ComList cL = myFavoriteComItems.get(position);
		
		// thumbnail image
		thumbNail.setImageUrl(cL.getThumbnailUrl(), imageLoader);
		
		// displayname
		displayname.setText(cL.getDisplayname());
					
		// postion_number
		postion_number.setText(String.valueOf(cL.getPositionNumber()));
		
		// com_size
		com_size.setText(cL.getComSize());
		
		// worklocation
		worklocation.setText(cL.getWorklocation());

		return convertView;
		
	}

}
