/*
 * Supplies tab-bar indicators, each an inflated layout with an icon and a label. The static
 * createIndicatorOptions packs a selected/normal StateListDrawable and a description into a map,
 * and getIndicatorView reads the same keys back to fill the views. Tab width and height are both
 * fixed at 60 dp, converted to pixels once in the constructor.
 */
package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.widget.IIndicatorFactory;
import com.pelrivo.android.paloma.library.R;

import java.util.HashMap;
import java.util.Map;

public class ImageViewIndicatorFactory implements IIndicatorFactory {

	private Context  context;
	
	/**
	 * Map keys shared by createIndicatorOptions and getIndicatorView. The drawable value must be a
	 * StateListDrawable and the description a String, or the casts fail.
	 */
	public  static final String INDICATOR_OPTION_DRAWABLE = "INDICATOR_OPTION_DRAWABLE";
	public  static final String INDICATOR_OPTION_CONTENT_DESCRIPTION = "INDICATOR_OPTION_CONTENT_DESCRIPTION";
	private int tabWidth  =0;
	private int tabHeight =0;
	
	public ImageViewIndicatorFactory(Context context) {
		this.context = context;
		this.tabWidth =LayoutHelper.getPixelsFromDp(context, 60);
		this.tabHeight=LayoutHelper.getPixelsFromDp(context, 60);				
	}
	
	/**
	 * creates an option map
	 * 
	 * @param context
	 * @param contentDescription
	 * @param resIdSelected
	 * @param resIdNormal
	 * @return
	 */
	public static Map<String, Object> createIndicatorOptions(Context context, String contentDescription, int resIdSelected, int resIdNormal) {
		Map<String, Object> options = new HashMap<String, Object>();
		// create button drawable
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching state set, and the empty set matches every
		// state. The selected entry must therefore be added first, or the selected image would
		// never show.
		drawable.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(resIdSelected));
		drawable.addState(new int[] {}, context.getResources().getDrawable(resIdNormal));
		options.put(INDICATOR_OPTION_DRAWABLE, drawable);
		options.put(INDICATOR_OPTION_CONTENT_DESCRIPTION, contentDescription);
		return options;
	}
	
	@Override
	public View getIndicatorView(Map<String, Object> indicatorOptions) {
		// A null map yields no view at all rather than an empty indicator.
		if (indicatorOptions == null) return null;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates without a parent, so layout params from the layout's root element are not
		// applied here.
		View convertView = li.inflate(R.layout.tabbar_indicator,null);
		((ImageView)convertView.findViewById(R.id.tabbar_icon)).setImageDrawable((StateListDrawable) indicatorOptions.get(INDICATOR_OPTION_DRAWABLE));
		convertView.findViewById(R.id.tabbar_icon).setContentDescription((String) indicatorOptions.get(INDICATOR_OPTION_CONTENT_DESCRIPTION));
		// TODO: use a variable to switch on/off the tabbar labels :-)
        TextView textView = ((TextView)convertView.findViewById(R.id.tabbar_label));
        // The label text is the same string as the icon's content description.
        textView.setText((String) indicatorOptions.get(INDICATOR_OPTION_CONTENT_DESCRIPTION));
        return convertView;
	}


	@Override
	public int getTabHeight() {
		return this.tabHeight;
	}

	@Override
	public int getTabWidth() {
		return this.tabWidth;
	}

}
