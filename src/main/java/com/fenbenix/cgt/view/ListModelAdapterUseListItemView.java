/*
 * List adapter built on ListModelAdapter whose rows carry a detail button that is visible only on
 * the selected row. setItemIndex remembers the previous selection so getView can play a collapse
 * animation on that row and an expand animation on the new one. A click on the button is forwarded
 * to the supplied OnItemClickListener with the row's current position.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

/**
 * 列表适配器：只在选中项上显示详情按钮，并带有展开/收起动画
 */
public class ListModelAdapterUseListItemView<T extends BaseModel> extends ListModelAdapter<T> {

	private Integer btnViewDetialId;
	private AdapterView.OnItemClickListener itemClick;
	
	public ListModelAdapterUseListItemView(Context context,
			List<T> data, int resource, String[] from, int[] to, Integer btnViewDetialId,AdapterView.OnItemClickListener itemClick) {
		super(context, data, resource, from, to);
		this.btnViewDetialId = btnViewDetialId;
		this.itemClick = itemClick;
	}

	private int lastItemIndex = -1;
    @Override
    public void setItemIndex(int itemIndex) {
    	// Stores the old selection before the superclass replaces it; getView compares positions
    	// against both values.
    	lastItemIndex = this.itemIndex;
    	super.setItemIndex(itemIndex);
    }

    public int getLastItemIndex(){
    	return lastItemIndex;
    }
    
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		
		if(view != null && btnViewDetialId != null){
			View btn = (View)view.findViewById((int)btnViewDetialId);
			// E.g. when the selection moves from row 2 to row 5, row 5 shows its button with the
			// expand animation, row 2 hides it with the collapse animation, and the other rows
			// hide it without animating.
			if(this.itemIndex == position){
				btn.setVisibility(View.VISIBLE);
				btn.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.resize_to_max_from_right));
			}else{
				btn.setVisibility(View.GONE);
				if(this.lastItemIndex == position){
					btn.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.resize_to_min_to_right));
				}
			}
			// Recycled rows keep their button, so the tag makes the listener get attached only
			// once per view.
			if(btn.getTag()==null){
				btn.setTag(new Object());// marks that the listener is already attached
				
				final View canCallview = view;
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(itemClick != null){
							AdapterView<?> parseParent = (AdapterView<?>)parent;
							// The position is looked up at click time, so it stays correct after
							// the view has been recycled for another row; it is passed as both
							// position and id.
							int lastposition = parseParent.getPositionForView(canCallview);
							itemClick.onItemClick(parseParent, canCallview,lastposition, lastposition);
						}
					}
				});
			}
		}
		
		return view;
	}  
}
