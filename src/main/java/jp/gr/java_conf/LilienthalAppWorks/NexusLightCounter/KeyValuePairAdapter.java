/*
 * Each row's text is overwritten with the Pair's second value, so spinners show labels while
 * getSelectedItem still returns the whole Pair with its key.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over Pair(key, label) items that shows each label.
 */
public class KeyValuePairAdapter extends ArrayAdapter<Pair<String,String>> {

	public KeyValuePairAdapter(Context context, int resource, List<Pair<String,String>> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast requires the resource layout to be a bare TextView; any other root view throws
	 * ClassCastException in both the closed and the dropdown views.
	 */
	private View setLabel(int position, View view) {
		((TextView)view).setText(getItem(position).second);
		return view;
	}
}
