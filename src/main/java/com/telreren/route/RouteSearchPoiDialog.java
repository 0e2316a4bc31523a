/*
 * Dialog that lists point-of-interest search results, showing each row's title and snippet. A row
 * click first dismisses the dialog. It then passes the chosen PoiItem to the listener registered
 * through setOnListClickListener, if one is set. The same list backs both the adapter and the
 * click lookup, so a row position indexes the item shown in that row.
 */
package com.telreren.route;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.fenbenix.cgt.R;

import java.util.List;

/**
 * 搜索到的地点列表，点选一项后回调并关闭
 */
public class RouteSearchPoiDialog extends Dialog implements AdapterView.OnItemClickListener {

	private List<PoiItem> poiItems;
	private OnListItemClick onListItemClick;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		this.poiItems = poiItems;
		setContentView(R.layout.route_dialog_route_search_list_poi);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		// The adapter shares poiItems, so the position received in onItemClick indexes the same
		// element this row displays.
		listView.setAdapter(new ArrayAdapter<PoiItem>(context, R.layout.route_item_poi_result_list, poiItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row view when one is given and inflates a new row only
				// otherwise.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.route_item_poi_result_list, parent, false);
				}
				PoiItem item = getItem(position);
				((TextView) convertView.findViewById(R.id.poiName)).setText(item.getTitle());
				((TextView) convertView.findViewById(R.id.poiAddress)).setText(item.getSnippet());
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	public void setOnListClickListener(OnListItemClick onListItemClick) {
		this.onListItemClick = onListItemClick;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes on every click, including when no listener has been set.
		dismiss();
		if (onListItemClick != null) {
			onListItemClick.onListItemClick(this, poiItems.get(position));
		}
	}

	/**
	 * Callback for a chosen item, which also receives the dialog that raised it.
	 */
	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem poiItem);
	}
}
