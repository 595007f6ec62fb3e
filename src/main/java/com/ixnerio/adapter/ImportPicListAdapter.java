/*
 * Shows photos grouped by date: each outer row holds a date label and an inner grid backed by its
 * own ImportPicGridAdapter. The mode settings (template, picture book, picNumber, minPage) are
 * copied into a grid adapter only when a row view is first inflated. Set them before the list
 * first draws; recycled rows keep the settings they were built with. On reuse a row only gets the
 * new group's photo list and index. setGrownSetList refreshes the list, while setmGrownSetList
 * only swaps the reference.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.ImportPicList;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.InnerGridView;

import java.util.ArrayList;

public class ImportPicListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<ImportPicList> mGrownSetList = new ArrayList<ImportPicList>();
	private boolean isTemplete = false;
	private int picNumber;
	private boolean isPicBook;
	private int minPage;
	

	public int getMinPage() {
		return minPage;
	}

	public void setMinPage(int minPage) {
		this.minPage = minPage;
	}

	public void isPicBook(boolean isPicBook) {
		this.isPicBook = isPicBook;
	}

	public boolean isTemplete() {
		return isTemplete;
	}

	public void setTemplete(boolean isTemplete) {
		this.isTemplete = isTemplete;
	}

	public int getPicNumber() {
		return picNumber;
	}

	public void setPicNumber(int picNumber) {
		this.picNumber = picNumber;
	}

	public ImportPicListAdapter(Context context) {
		mContext = context;
	}
	
	public ImportPicListAdapter(Context context, ArrayList<ImportPicList> paramList) {
		mContext = context;
		mGrownSetList = paramList;
	}

	public void setGrownSetList(ArrayList<ImportPicList> paramList) {
		if (mGrownSetList == null) {
			mGrownSetList = new ArrayList<ImportPicList>();
		}
		mGrownSetList = paramList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGrownSetList.size();
	}

	@Override
	public ImportPicList getItem(int position) {
		return mGrownSetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImportPicList itemData = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_import_pic, null);
			holder = new ViewHolder();
			holder.mTvDay = (TextView) convertView.findViewById(R.id.tv_import_pic_date);
			holder.mGvPicGridView = (InnerGridView) convertView.findViewById(R.id.gv_import_pic_listview_item);
			// The row position becomes the grid's group index. mContext is passed on and is cast
			// to ImportPicFromPhoneActivity inside the grid adapter.
			holder.mGridAdapter = new ImportPicGridAdapter(mContext, position, itemData.getmInfoList());
			holder.mGridAdapter.setTemplete(isTemplete);
			holder.mGridAdapter.setIsPicBook(isPicBook);
			
			if (holder.mGridAdapter.isTemplete()) {
				holder.mGridAdapter.setPicNumber(picNumber);
			}
			if (isPicBook) {
				holder.mGridAdapter.setMinPage(minPage);
			}
			holder.mGvPicGridView.setAdapter(holder.mGridAdapter);
			// Uses the shared image loader's listener, which pauses image loading while the grid
			// scrolls.
			holder.mGvPicGridView.setOnScrollListener(ImageLoaderUtils.getPauseOnScrollListener());
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// setPhotoList does not notify, so setting the same adapter again makes the grid
			// rebuild its cells from the new list.
			holder.mGridAdapter.setPhotoList(position, itemData.getmInfoList());	
			holder.mGvPicGridView.setAdapter(holder.mGridAdapter);
		}
		holder.mTvDay.setText(itemData.getmPicCreateDate());
		return convertView;
	}

	public ArrayList<ImportPicList> getmGrownSetList() {
		return mGrownSetList;
	}

	public void setmGrownSetList(ArrayList<ImportPicList> mGrownSetList) {
		this.mGrownSetList = mGrownSetList;
	}

	private class ViewHolder {
		TextView mTvDay;
		InnerGridView mGvPicGridView;
		ImportPicGridAdapter mGridAdapter;
	}
}
