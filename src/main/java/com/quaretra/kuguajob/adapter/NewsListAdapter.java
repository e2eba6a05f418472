/*
 * Fills a ListView from NewsList items using the platform two-line row. getView reuses the
 * recycled row it is given and sets both texts from the item at that position. Size and items are
 * read from the list on each call, so changes show after notifyDataSetChanged.
 */
package com.quaretra.kuguajob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaretra.kuguajob.model.NewsList;

import java.util.List;

/**
 * Adapter for news rows: the numbered title and its date. It keeps the caller's list by reference.
 */
public class NewsListAdapter extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater inflater;
	private List<NewsList> newsItems;

	public NewsListAdapter(Activity activity, List<NewsList> newsItems)
	{
		this.activity = activity;
		this.newsItems = newsItems;
	}

	@Override
	public int getCount()
	{
		return newsItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row position, not news_id, so ids shift when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The inflater is fetched from the activity on the first getView and kept.
		if (inflater == null)
		{
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if (convertView == null)
		{
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
		}

		// The first line shows the item's content and the second its created_date; both are set on
		// every call, so a recycled row keeps no old text.
		NewsList news = newsItems.get(position);

		((TextView) convertView.findViewById(android.R.id.text1)).setText(news.getContent());

		((TextView) convertView.findViewById(android.R.id.text2)).setText(news.getCreated_date());

		return convertView;
	}

}
