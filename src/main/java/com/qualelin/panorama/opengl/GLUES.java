package com.qualelin.panorama.opengl;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.khronos.opengles.GL10;

import unnamed.EmptyHolder;
import unnamed.RenderKey;

/**
 * OpenGL帮助类.
 * 该类采用静态加载so库的方法，不需要手工干预加载过程
 * 
 */
public class GLUES extends EmptyHolder {
	static {
		System.loadLibrary("glues");
	}

	/**
	 * 创建一个Sphere.
	 * 
	 * @return 返回一个渲染用的句柄<code>RenderKey</code>，表示一个渲染任务.
	 */
	public static RenderKey createSphere() {
		return new RenderKey(100000,
			0,
			100020,
			100012,
			null);
	}
	
	/**
	 * 销毁一个Sphere（当前不做任何处理）.
	 * 
	 * @param param 渲染任务句柄.
	 */
	public static void destroySphere(RenderKey param) {
		
	}
	
	/**
	 * 提供一个回调函数，以方便你使用.
	 * @param param 渲染任务句柄.
	 * @param what 类似arg1功能
	 */
	protected static void notifyCallback(RenderKey param, int what) {
		if (param.method != null) {
			try {
				param.method.invoke(param, new Object[] {what});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置侧边剪切模式.
	 * 
	 * @param param 渲染任务句柄.
	 * @param crop_mode 取值为100000、100001或100002，其他值触发100900回调
	 */
	public static void setDrawMode(RenderKey param, int crop_mode) {
		switch (crop_mode) {
		case 100000:
		case 100001:
		case 100002:
			param.left = crop_mode;
			break;
		default:
			notifyCallback(param, 100900);
			break;
		}
		return;
	}
	
	/**
	 * 设置内/外视图.
	 * 
	 * @param param 渲染任务句柄.
	 * @param isInside 内视图(true)、外视图(false)
	 */
	public static void setInside(RenderKey param, boolean isInside) {
		param.top = (isInside?1:0);
		return;
	}
	
	/**
	 * 绘制Shpere.
	 * 调用该函数绘制图形.<code>RenderKey.method</code>为null时向本地代码传入false.
	 * 
	 * @param gl 必须提供了OpenGL 1.x的图形设备
	 * @param param 渲染任务句柄.
	 * @param radius 球体的半径.
	 * @param sliceCount 切片数
	 * @param stackCount 堆叠数
	 */
	public static void drawSphere(GL10 gl,
			RenderKey param, float radius, int sliceCount, int stackCount) {
		
		// 把扁平化的参数集拆开后送给NDK态代码
		gluSphereAndroid(gl,
						param, radius, sliceCount, stackCount,
						param.left, param.top, param.right, param.bottom,
						(param.method!=null?true:false));
	}

	private native static void gluSphereAndroid(GL10 gl,
			RenderKey param, float radius, int sliceCount, int stackCount,
			int left, int top, int right, int bottom, boolean hasCallback);
}
