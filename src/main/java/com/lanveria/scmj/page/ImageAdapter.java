/*
 * Supplies three tutorial images to an adapter view, one full-size ImageView per page.
 */
package com.lanveria.scmj.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tencent.tmgp.boyaa.scmj.R;

/** The tutorial's pages; each view's tag is its page number, the last one's "over". */
public class ImageAdapter extends BaseAdapter {
	private static final int[] PAGES = { R.drawable.tutorial_1, R.drawable.tutorial_2,
			R.drawable.tutorial_3 };
	private final Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return PAGES.length;
	}

	public Object getItem(int position) {
		return PAGES[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on each call; convertView is not reused.
		ImageView view = new ImageView(context);
		view.setImageResource(PAGES[position]);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// With three pages, positions 0 and 1 are tagged "0" and "1", and position 2 is tagged
		// "over".
		view.setTag(position == PAGES.length - 1 ? "over" : String.valueOf(position));
		return view;
	}
}
