/*
 * Adapter that fills each row by reading the model property named in from[i] through
 * BaseModel.getValue and showing it in the TextView whose id is to[i]. It keeps the caller's list,
 * so additions through addData or by the caller change what is shown.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

/**
 * 列表适配器：按属性名把数据模型的值绑定到列表项的TextView上
 */
public class ListModelAdapter<T extends BaseModel> extends BaseAdapter {

	protected Context context;
	protected int itemIndex = -1;// 当前选中项
	private List<T> data;
	private int resource;
	private String[] from;
	private int[] to;

	public ListModelAdapter(Context context, List<T> data, int resource,
			String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	/**
	 * 追加数据（分页加载）
	 */
	public void addData(List<T> newData) {
		// Appends to the same list the adapter was built with; the caller must call
		// notifyDataSetChanged for the list to redraw.
		data.addAll(newData);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused when given. Inflating with parent and false attaches
			// nothing yet while still keeping the row's layout params.
			view = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		T item = data.get(position);
		// to must hold at least as many ids as from; a missing property or a null value shows as
		// empty text.
		for (int i = 0; i < from.length; i++) {
			TextView textView = (TextView) view.findViewById(to[i]);
			Object value = item.getValue(from[i]);
			textView.setText(value == null ? "" : value.toString());
		}
		return view;
	}
}
