/*
 * Inflates the lay2 layout as a static page, with no data loading or behaviour of its own.
 */
package com.mitenia.parentclient.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.parentclient.R;

public class SubFragLearnHabit extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lay2, null);
	}
}
