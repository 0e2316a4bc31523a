/*
 * 替身: 代替实景库的影像服务(HTTP, 无法获得)。
 * Stand-in for the street-view image server (port 843 on the library's image host), which can't be had.
 * The library (TileCacheManager -> HttpImageLoader -> ImageFetchTask, StreetView.getPreViewbyPosition) asks it for
 * JPEGs by plain GET: /<prefix><CityCode>/<file>.jpg, e.g. /ImageTile_MMS256_jiuzhai/000302-5-201306020815300001-B-2-0-0-0.jpg.
 * It answers with the file of that path under its data directory as it is, gzip-compressed when the request's
 * Accept-Encoding names gzip, and 404 when there is no such file. The data in stubs/streetview/images are small
 * placeholder pictures (plain shapes) for the stations in stubs/streetview/data. Binds 127.0.0.1 only.
 */
package cgtstub.streetview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImageServer {
	private final HttpServer server;
	private final File dataDir;

	private ImageServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * @param port 端口, 0为任一空闲端口
	 * @param dataDir 影像文件所在目录, 其下为 <前缀><数据集名>/<文件名>
	 */
	public static ImageServer start(int port, File dataDir) throws IOException {
		return new ImageServer(port, dataDir);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		File file = new File(dataDir, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(zipped);
			gz.write(body);
			gz.close();
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 参数: 端口 [影像目录, 缺省为 stubs/streetview/images] */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: ImageServer port [imageDir]");
			System.exit(2);
		}
		File dir = new File(args.length > 1 ? args[1] : "stubs/streetview/images");
		ImageServer s = start(Integer.parseInt(args[0]), dir);
		System.out.println("street-view image stand-in at http://127.0.0.1:" + s.getPort() + "/ serving " + dir);
	}
}
