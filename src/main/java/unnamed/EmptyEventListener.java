/*
 * Implements LoadListener with an empty onLoaded; the stored view is not read here.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * <p>
 * 空监听器
 * </p>
 * 
 */
public class EmptyEventListener implements LoadListener {
	final StreetView view;
	
	public EmptyEventListener(StreetView view){
		this.view = view;
	}
	
	@Override
	public void onLoaded() {

	}
}
