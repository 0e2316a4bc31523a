/*
 * Callback raised when the station just fetched is the same as the one already on display.
 */
package unnamed;

/**
 * 取到的站点与正在显示的站点相同
 */
public interface AbnormalStationListener {
	public void onSameStation();
}
