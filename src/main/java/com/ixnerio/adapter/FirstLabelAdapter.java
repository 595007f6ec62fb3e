/*
 * Shows SpecParams names as label buttons and tracks which positions are selected in a map from
 * position to Boolean. setSelectedMap toggles one position and reset clears all of them, and each
 * call redraws the list. getView colours each label from its map entry. Several positions can be
 * selected at once, and if spec changes, the selection stays with positions, not items.
 */
package com.ixnerio.adapter;

import android.annotation.TargetApi;
import android.content.Context;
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

/**
 * 主界面左边按钮
 * 产品标签
 */
public class FirstLabelAdapter extends BaseAdapter {
    /**
     * A missing entry counts as unselected, the same as false.
     */
    private Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
    private Context context;
    private List<SpecParams> spec;
    public FirstLabelAdapter(Context context,List<SpecParams> spec){
        this.context = context;
        this.spec = spec;
    }
    public void setSelectedMap(int selectedPosition){
        // Toggle: true becomes false, while false or no entry becomes true. Calling it twice on
        // position 2 selects that label and then unselects it.
        if(map.get(selectedPosition)!=null&&map.get(selectedPosition))
            map.put(selectedPosition, false);
        else{
            map.put(selectedPosition, true);
        }
        notifyDataSetChanged();
    }
    /**
     * Returns its argument unchanged and reads no selection state.
     */
    public int getSelectedMap(int selectedPosition){
        return selectedPosition;
    }
    /**
     * Clearing the map unselects every label, since missing entries count as unselected.
     */
    public void reset(){
        map.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return spec == null?0:spec.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * View.setBackground exists only from API 16, and this annotation declares that level for the
     * method.
     */
    @TargetApi(16)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final SpecParams specParams = spec.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_style_label, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.labelNameBtn.setText(specParams.getName());
        // Both branches set the colour and background because a recycled row keeps the previous
        // label's look.
        if(map.get(position)!=null&&map.get(position)){
            holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.white));
            holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_press));
        }else{
            holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.gray_color));
            holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_normal));
        }
        return convertView;
    }

    private void initView(ViewHolder holder, View convertView) {
        holder.labelNameBtn = (TextView)convertView.findViewById(R.id.labelNameBtn);
    }
     public final class ViewHolder {
        private TextView labelNameBtn;
    }


}
