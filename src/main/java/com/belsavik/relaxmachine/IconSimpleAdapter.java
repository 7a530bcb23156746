package com.belsavik.relaxmachine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds each row map to a list_item: the Bitmap under the first key goes to imgListItem (null
 * leaves the row without a picture), the title under the second key to txtListTitle.
 */
public class IconSimpleAdapter extends SimpleAdapter {

	public IconSimpleAdapter(Context context, String[] from, List<Map<String, Object>> data) {
		super(context, data, R.layout.list_item, from,
				new int[] { R.id.imgListItem, R.id.txtListTitle });
		setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object value, String text) {
				// SimpleAdapter would otherwise bind the Bitmap's toString to the image as a
				// resource id or URI.
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap((Bitmap) value);
					return true;
				}
				// False leaves the title to SimpleAdapter's own text binding.
				return false;
			}
		});
	}
}
