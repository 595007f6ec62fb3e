/*
 * Binds Product records to rows of item_entitiy_product and reuses inflated rows through a
 * ViewHolder kept in the view tag. getView copies the price, introduction, type name, name, manual
 * cost and a composed minimum-page line into the row. It also loads the product image with the
 * launcher icon as placeholder. setData replaces the list reference without notifying the adapter,
 * and two helpers report the screen size in pixels.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.Product;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面左边按钮
 * 实物产品
 */
public class EntityProAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor overwrites this empty default with its argument, which may be null, and
     * getCount treats null as no rows.
     */
    private List<Product> list = new ArrayList<Product>();
    private boolean flag = false;
    public EntityProAdapter(Context context,List<Product> list){
        this.context = context;
        this.list = list;
    }
    public void setData(List<Product> list){
        this.list = list;
    }
    public void setFlag(boolean flag){
        this.flag = flag;
    }
    @Override
    public int getCount() {
        return list == null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Product product = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_entitiy_product, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.minMoneyTv.setText(product.getStudioReceivePrice());
        holder.styleTv.setText(product.getIntroduce());
        holder.typeTv.setText(product.getTypeName());
        holder.nameTv.setText(product.getName());
        // Concatenating with an empty string makes setText receive text, because an int passed
        // directly would be read as a resource id.
        holder.workCostTv.setText(""+product.getManualWorkCost());
        // Joins a fixed prefix, the type name, a space, getMinPage and a fixed suffix. A type name
        // "Album" with a minimum of 20 gives the prefix, then "Album 20", then the suffix.
        holder.makeTv.setText("制作"+product.getTypeName()+" "+product.getMinPage()+"张起步");
        ImageLoaderUtils.loadImage(product.getPic(), holder.entityImg, R.drawable.ic_launcher);
        return convertView;
    }
    /**
     * Width in pixels of the current display, as reported by the context's resources. It does not
     * depend on the list.
     */
    public int getVmWidth(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }
    /**
     * Same source as getVmWidth, returning the height in pixels.
     */
    public int getVmHeight(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int Height = dm.heightPixels;
        return Height;
    }
    /**
     * Called only for a newly inflated row; recycled rows take their views from the tag.
     */
    private void initView(ViewHolder holder, View convertView) {

        holder.minMoneyTv = (TextView)convertView.findViewById(R.id.minMoneyTv);
        holder.styleTv = (TextView)convertView.findViewById(R.id.styleTv);
        holder.nameTv = (TextView)convertView.findViewById(R.id.nameTv);
        holder.workCostTv = (TextView)convertView.findViewById(R.id.workCostTv);
        holder.typeTv = (TextView)convertView.findViewById(R.id.typeTv);
        holder.makeTv = (TextView)convertView.findViewById(R.id.makeTv);
        holder.entityImg = (ImageView) convertView.findViewById(R.id.entityImg);
    }
     public final class ViewHolder {
        private TextView minMoneyTv;
        private TextView styleTv;
        private TextView nameTv;
        private TextView workCostTv;
        private TextView typeTv;
        private TextView makeTv;
        private ImageView entityImg;
         private LinearLayout entityListLi;
    }


}
