/*
 * Stores image data as is: encode and decode return the array they are given, unchanged.
 */
package unnamed;

/**
 * 缓存库(TrueMapImage.image)中图片数据的存储编码。
 * 最简形式: 原样保存JPEG字节。
 */
class ImageCodec {

	static byte[] encode(byte[] data) {
		return data;
	}

	static byte[] decode(byte[] data) {
		return data;
	}
}
