/*
 * Holds an Android activity together with a position vector and an integer kind; getPosition
 * returns the stored position whatever activity is passed in.
 */
package unnamed;

import android.app.Activity;

public class ActivityHolder {
    protected Activity activity;
    protected Vector2f position;
    protected int kind;

    public Activity getActivity() {
		return this.activity;
    }

	public ActivityHolder(Activity activity, Vector2f position, int kind) {
		this.activity = activity;
		this.position = position;
		this.kind = kind;
    }

    public Vector2f getPosition(Activity activity) {
		return this.position;
    }
}
