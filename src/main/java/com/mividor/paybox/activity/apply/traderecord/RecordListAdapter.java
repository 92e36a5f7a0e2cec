/*
 * Provides a base list adapter over any list: it stores the context and data list, builds a
 * LayoutInflater, and answers count, item and id queries. Subclasses supply only getView.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 账户记录的列表适配器基类.
 */
public abstract class RecordListAdapter extends BaseAdapter {
	protected ListView listView;// 所供Adapter使用的listView
	protected Context context;
	protected List<?> list;
	protected LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前Context
	 * @param list
	 *            显示数据源
	 */
	public RecordListAdapter(Context context, List<?> list) {
		super();
		this.context = context;
		this.list = list;
		// 利用inflater来进行View和Layout的转换
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 更新显示数据
	 * 
	 * @param list
	 *            显示数据源
	 */
	public void updateList(List<?> list) {
		// Only the reference is replaced, so callers must call notifyDataSetChanged themselves for
		// the list to redraw.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever rows are inserted before it.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
