package unnamed;

import java.util.ArrayList;
import java.util.EventListener;

public interface PendingTask extends EventListener {

	/**
	 * 地图点击事件监听
	 */
	void onTap(DialogCallback event);


	/**
	 * 地图长按事件监听
	 * 
	 * @param event
	 */
	void onLongPress(DialogCallback event);

	/**
	 * 初始的地图触屏事件
	 *
	 * @param down
	 *            按下时刻的地图屏幕坐标
	 */
	abstract void onStart(DialogCallback down);

	/**
	 * 移动的地图触屏事件
	 *
	 * @param down
	 *            按下时刻的地图屏幕坐标
	 * @param move
	 *            当前地图的屏幕坐标
	 * @param distanceX
	 *            当前地图坐标与按下时刻屏幕坐标之差（即移动的像素距离 x）
	 * @param distanceY
	 *            当前地图坐标与按下时刻屏幕坐标之差（即移动的像素距离 y）
	 */
	abstract void onMove(DialogCallback down, DialogCallback move,
			float distanceX, float distanceY);

	/**
	 * 多点触屏求算
	 *
	 * @param middleX
	 *            中心点屏幕X坐标
	 * @param fingersInfo
	 *            多点触屏坐标及距中心点距离信息
	 */
	abstract void onBatch(DialogCallback middleX, ArrayList fingersInfo);

	/**
	 * 标记被单击时的通知。
	 * 
	 * @param str
	 *            标记ID
	 */
	abstract void onMessage(String str);

	/**
	 * 标记被长按时的通知。
	 */
	abstract void onFailure(String str);

	abstract void onEnd(DialogCallback up);

}
