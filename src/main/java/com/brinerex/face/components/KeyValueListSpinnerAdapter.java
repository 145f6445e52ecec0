package com.brinerex.face.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Spinner adapter over key/value pairs: each row shows the pair's value, and the selected item is
 * the pair itself, so its key can be read.
 */
public class KeyValueListSpinnerAdapter extends ArrayAdapter<BasicNameValuePair> {

	public KeyValueListSpinnerAdapter(Context context, int textViewResourceId, List<BasicNameValuePair> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showValue(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showValue(super.getDropDownView(position, convertView, parent), position);
	}

	private View showValue(View view, int position) {
		((TextView) view).setText(getItem(position).getValue());
		return view;
	}
}
