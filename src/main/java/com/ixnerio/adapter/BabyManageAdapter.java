/*
 * Binds BabyInfo records to rows of item_baby_manage and reuses rows through a ViewHolder stored
 * in each row's tag. getView fills in the name, picture, birth text, a sex icon and the gouxuanImg
 * marker. It also attaches an edit click that opens BabyEditActivity with that row's record.
 * setData only swaps the list reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.BabyEditActivity;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class BabyManageAdapter extends BaseAdapter {
    private Context context;
    private List<BabyInfo> list;
    private boolean flag = false;
    public BabyManageAdapter(Context context,List<BabyInfo> list){
        this.context = context;
        this.list = list;
    }
    public void setData(List<BabyInfo> list){
        this.list = list;
    }
    public void setFlag(boolean flag){
        this.flag = flag;
    }
    @Override
    public int getCount() {
        // A null list shows no rows, but getView itself assumes the list is non-null.
        return list != null?list.size():0;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        BabyInfo babyinfo = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_manage, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.babyNameTv.setText(babyinfo.getName());
        ImageLoaderUtils.loadImage(babyinfo.getPic(), holder.headIv, R.drawable.motx_icon_03);
        holder.birthdayTv.setText(babyinfo.getAllBirth());
        // A sex of 0 picks the first drawable, and any other value, not only 1, picks the second.
        if(babyinfo.getSex()==0){
            holder.sexImg.setImageResource(R.drawable.my_boy_icon_11);
        }else {
            holder.sexImg.setImageResource(R.drawable.my_girl_icon_11);
        }
        // Both branches set visibility because a recycled row still carries the previous row's
        // state.
        if(1==babyinfo.getIsMajor()){
            holder.gouxuanImg.setVisibility(View.VISIBLE);
        }else {
            holder.gouxuanImg.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled row edits its current position. It
        // reads list at click time, so a list swapped in through setData is the one used.
        holder.editRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //编辑孕宝
                Intent intent = new Intent(context, BabyEditActivity.class);
                Bundle bundle = new Bundle();
                // BabyInfo must implement Serializable, or this cast throws on click.
                bundle.putSerializable("babyinfo", (Serializable) list.get(position));
                intent.putExtras(bundle);
                // Expects an Activity context, because starting an activity from other contexts
                // needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Looks up each child view once per inflated row, and the holder keeps them for later binds.
     */
    private void initView(ViewHolder holder, View convertView) {

        holder.sexImg= (ImageView) convertView.findViewById(R.id.sexImg);
        holder.editImg = (ImageView) convertView.findViewById(R.id.editImg);
        holder.gouxuanImg = (ImageView) convertView.findViewById(R.id.gouxuanImg);
        holder.babyNameTv = (TextView)convertView.findViewById(R.id.babyNameTv);
        holder.birthdayTv = (TextView)convertView.findViewById(R.id.birthdayTv);
        holder.headIv = (CircleImageView)convertView.findViewById(R.id.headIv);
        holder.editRe = (RelativeLayout)convertView.findViewById(R.id.editRe);
    }
    public final class ViewHolder {
        private CircleImageView headIv;
        private TextView babyNameTv;
        private TextView birthdayTv;
        public ImageView sexImg;
        public ImageView editImg;
        public ImageView gouxuanImg;
        private RelativeLayout editRe;
    }


}
