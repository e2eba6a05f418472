/*
 * Turns Interviewer records into rows listing name, gender, birthday, birthplace, mobile number
 * and height. getView creates the inflater lazily, inflates only when no recycled row is given,
 * looks up six TextViews and fills them. Along the way it maps the gender code to a word and
 * appends unit suffixes to two of the values. The TextView fields are shared by all rows and
 * reassigned on every call.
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
import com.quaretra.kuguajob.model.Interviewer;

import java.util.List;

public class InterviewerAdapter extends BaseAdapter
{
	public final String TAG = "[" + getClass().getSimpleName() + "] ";

	/**
	 * Rebound on every getView call; between calls they hold the views of the last row bound.
	 */
	private TextView tv_interviewer_name;
	private TextView tv_interviewer_gender;
	private TextView tv_interviewer_birthday;
	private TextView tv_interviewer_birthplace;
	private TextView tv_interviewer_mobile;
	private TextView tv_interviewer_height;

	private Activity activity;
	private LayoutInflater inflater;
	private List<Interviewer> interviewersItems;
	
	public InterviewerAdapter(Activity activity, List<Interviewer> interviewersItems)
	{
		this.activity = activity;
		this.interviewersItems = interviewersItems;
	}

	@Override
	public int getCount()
	{
		return interviewersItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return interviewersItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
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
			// A new row is inflated only when none is recycled, so all six fields are written
			// below every time.
			convertView = inflater.inflate(R.layout.listview_interviewer, null);
		}
		
		tv_interviewer_name = (TextView) convertView.findViewById(R.id.tv_interviewer_name);
		
		tv_interviewer_gender = (TextView) convertView.findViewById(R.id.tv_interviewer_gender);
		
		tv_interviewer_birthday = (TextView) convertView.findViewById(R.id.tv_interviewer_birthday);
		
		tv_interviewer_birthplace = (TextView) convertView.findViewById(R.id.tv_interviewer_birthplace);
		
		tv_interviewer_mobile = (TextView) convertView.findViewById(R.id.tv_interviewer_mobile);
		
		tv_interviewer_height = (TextView) convertView.findViewById(R.id.tv_interviewer_height);
		
		Interviewer interviewer = interviewersItems.get(position);
		
		tv_interviewer_name.setText(interviewer.getName());
		
		// Only the exact string "1" gives the male label; any other value, including an empty
		// string, gives the female label. getGender must not return null, because equals is called
		// on its result.
		if(interviewer.getGender().equals("1"))
			tv_interviewer_gender.setText("男");
		else
			tv_interviewer_gender.setText("女");
		
		// Appends a fixed suffix to the birthday value, so 25 is shown as "25 岁".
		tv_interviewer_birthday.setText(interviewer.getBirthday() + " 岁");
		
		tv_interviewer_birthplace.setText(interviewer.getBirthplace());
		
		tv_interviewer_mobile.setText(interviewer.getMobile());
		
		// Appends a centimetre suffix, so a height of 170 is shown as "170 厘米".
		tv_interviewer_height.setText(interviewer.getHeight() +" 厘米");
		
		return convertView;
	}

}
