/*
 * Binds FindInfo records to rows of item_find_list through a ViewHolder kept in each row's tag.
 * getView sets the title text and loads the logo. It then decides whether the title image is shown
 * and loaded from its pic address. setData only swaps the list reference, and the caller must
 * notify the adapter.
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
import com.ixnerio.pojo.FindInfo;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 找点事界面
 */
public class FindAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor overwrites this default, and a null argument makes getCount report no rows.
     */
    private List<FindInfo> list = new ArrayList<FindInfo>();
    private boolean flag = false;
    public FindAdapter(Context context,List<FindInfo> list){
        this.context = context;
        this.list = list;
    }
    public void setData(List<FindInfo> list){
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
        FindInfo findInfo = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_list, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTv.setText(findInfo.getFindName());
        // The logo is loaded for every row, using the same placeholder drawable as the title
        // image.
        ImageLoaderUtils.loadImage(findInfo.getLogo(),holder.logoImg,R.drawable.motx_icon2_03);
        if(StringUtils.isBlank(findInfo.getPic())){
            holder.titleImg.setVisibility(View.GONE);
        }
        // This check sets the final visibility: only a pic containing "http" shows and loads the
        // image. Every other value, including null or blank, ends INVISIBLE, so the row keeps the
        // image's space. Each branch sets visibility explicitly because recycled rows keep the
        // previous state.
        if(findInfo.getPic() != null && findInfo.getPic().contains("http")) {
            holder.titleImg.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(findInfo.getPic(), holder.titleImg, R.drawable.motx_icon2_03);
        }else { // 不能加载本地图片
            holder.titleImg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    /**
     * Screen width in pixels, taken from the context's display metrics.
     */
    public int getVmWidth(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }
    /**
     * Screen height in pixels, from the same display metrics.
     */
    public int getVmHeight(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int Height = dm.heightPixels;
        return Height;
    }
    /**
     * Runs once per inflated row, and the holder keeps the found views for later binds.
     */
    private void initView(ViewHolder holder, View convertView) {

        holder.logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
        holder.titleImg = (ImageView) convertView.findViewById(R.id.titleImg);
        holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
    }
     public final class ViewHolder {
        private ImageView logoImg;
        private ImageView titleImg;
         private TextView titleTv;
         private LinearLayout entityListLi;
    }


}
