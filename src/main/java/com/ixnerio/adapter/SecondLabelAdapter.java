/*
 * Shows SpecParams names as toggleable labels and keeps each position's selected state in a map
 * from position to Boolean. setSelectedMap flips one position, and reset clears all selections and
 * redraws. getView paints selected labels white on the pressed background and all others grey on
 * the normal one.
 */
package com.ixnerio.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.SpecParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondLabelAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<SpecParams> spec;
	
	/**
	 * Keys are list positions, so a selection belongs to a position rather than to a SpecParams
	 * object; an absent key counts as not selected.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	public SecondLabelAdapter(Context context, List<SpecParams> spec){
		this.context = context;
		this.spec = spec;
	}
	
	public void setSelectedMap(int selectedPosition){
		 // Toggle rule: absent or false becomes true, and true becomes false, so two calls on
		 // position 3 leave it false. Nothing is redrawn here, so the caller must call
		 // notifyDataSetChanged.
		 if(map.get(selectedPosition) != null && map.get(selectedPosition)){
			 map.put(selectedPosition, false);
		 }else{
			 map.put(selectedPosition, true);
		 }
	}
	
	public int getSelectedMap(int selectedPosition){
		return selectedPosition;
	}
	
	public void reset(){
		map.clear();
		notifyDataSetChanged();
	}
	
	private int mPos = -1;
	
    public void setData(int pos){
    	// Stores pos and redraws the list.
    	this.mPos = pos;
		notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return spec == null ? 0 : spec.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * View.setBackground needs API 16, which the TargetApi annotation declares for this method.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpecParams specParams = spec.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_style_label,null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.labelNameBtn.setText(specParams.getName());
		// The same null-safe check as in setSelectedMap, so positions never toggled render as
		// unselected.
		if(map.get(position) != null && map.get(position)){
			holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.white));
		    holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_press));
		}else{
			holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.gray_color));
			holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_normal));
		}
		
		return convertView;
	}
	
	private void initView(ViewHolder holder, View convertView){
		holder.labelNameBtn = (TextView) convertView.findViewById(R.id.labelNameBtn);
	}

	public final class ViewHolder{
		private TextView labelNameBtn;
	}
}
