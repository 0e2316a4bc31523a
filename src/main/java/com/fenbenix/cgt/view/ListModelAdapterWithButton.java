/*
 * List adapter built on ListModelAdapter that wires up to two optional buttons per row, found by
 * btnId and msgId. Each button forwards its clicks to its own OnItemClickListener with the row's
 * current position. Listeners are attached once for each recycled row view.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

public class ListModelAdapterWithButton <T extends BaseModel> extends ListModelAdapter<T> {

	private Integer btnId;
	private AdapterView.OnItemClickListener itemClick;
	private Integer msgId;
	private AdapterView.OnItemClickListener msgClick;
	
	public ListModelAdapterWithButton(Context context,
			List<T> data, int resource, String[] from, int[] to, Integer btnId,Integer msgId,AdapterView.OnItemClickListener itemClick,AdapterView.OnItemClickListener msgClick) {
		super(context, data, resource, from, to);
		this.btnId = btnId;
		this.msgId = msgId;
		this.itemClick = itemClick;
		this.msgClick = msgClick;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		if(view != null){
			// A null id skips that button, so either button can be left out.
			if(btnId != null){
				final View canCallview = view;
				View btn = (View)view.findViewById((int)btnId);
				// The tag marks a button whose listener is already set, because recycled rows come
				// back with the same button.
				if(btn.getTag()==null){
					btn.setTag(new Object());// marks that the listener is already attached
					btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(itemClick != null){
								AdapterView<?> parseParent = (AdapterView<?>)parent;
								// The position is resolved when the click happens, so it is right
								// even after recycling; it is passed as both position and id.
								int lastposition = parseParent.getPositionForView(canCallview);
								itemClick.onItemClick(parseParent, canCallview,lastposition, lastposition);
							}
						}
					});
				}
			}
			// Same wiring for the message button, forwarding to msgClick instead of itemClick.
			if(msgId != null){
				final View canCallview = view;
				View btn = (View)view.findViewById((int)msgId);
				if(btn.getTag()==null){
					btn.setTag(new Object());// marks that the listener is already attached
					btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(msgClick != null){
								AdapterView<?> parseParent = (AdapterView<?>)parent;
								int lastposition = parseParent.getPositionForView(canCallview);
								msgClick.onItemClick(parseParent, canCallview,lastposition, lastposition);
							}
						}
					});
				}
			}
		}
		
		return view;
	}  
}
