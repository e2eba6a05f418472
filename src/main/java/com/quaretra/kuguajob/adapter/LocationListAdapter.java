/*
 * Plain ArrayAdapter subclass that passes the context, row layout resource and item list straight
 * to its superclass.
 */
package com.quaretra.kuguajob.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class LocationListAdapter extends ArrayAdapter
{
    public LocationListAdapter(Context context, int resource,
                           List objects) {
        super(context, resource, objects);
    }


}
