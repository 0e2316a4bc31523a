/*
 * Holds program-wide settings in static fields: defaults come from the initializers and the static
 * block, the init methods build the tile source settings, and parseConfig or loadConfig overwrite
 * chosen fields from an XML document. Both parsers walk every element named config under the root
 * and copy the text of each known direct child element into the matching field; unknown tags are
 * ignored. loadConfig reads truemapconfig.xml from a given directory and also handles the
 * offileimage, imagePixCompara and cameraNos tags, which parseConfig does not. Readers such as
 * MapSizeHelper read the fields each time, so later changes reach them.
 */
package unnamed;

import com.qualelin.TV.Exception.TrueMapException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapConfig {
	/**
	 * Each TileConfig stays null until its init method runs, and each init call replaces the
	 * object rather than editing it.
	 */
	public static TileConfig mmsTileConfig;
	public static TileConfig seqPanoTileConfig;
	public static TileConfig singlePanoTileConfig;
	public static TileConfig seqPanoETileConfig;
	public static TileConfig seqPanoFTileConfig;
	public static TileConfig seqPanoGTileConfig;
	/**
	 * Set only by the dataVersion tag; 0 until then.
	 */
	public static int dataVersion;
	public static int modeOne = 1;
	public static int modeTwo = 2;
	public static int clientType = 2;
	public static int markerUISize = 40;
	public static int markerSelectTolerance = 40;
	/**
	 * Image sizes read by MapSizeHelper for online sources: imagePixOri and imageComparaPixOri for
	 * aspect checks and zoom level, and imagePixPart for the tile width.
	 */
	public static ImageSize imagePixOri = new ImageSize(1392, 1040);
	public static ImageSize imageComparaPixOri = new ImageSize(4176, 1040);
	public static ImageSize imagePixPart = new ImageSize(256, 256);
	/**
	 * Offline sizes used by MapSizeHelper.isHeightLimited; only loadConfig can change them,
	 * through the offileimage and imagePixCompara tags.
	 */
	public static ImageSize offlineImage = new ImageSize(400, 300);
	public static ImageSize imagePixCompara = new ImageSize(1920, 567);
	public static double zoomScaleRate = 1.25D;
	public static double uturnTolerance = 0.0005D;
	/**
	 * Path string replaced by the matching text tag in either parser.
	 */
	public static String qualelinText = "/sdcard/qualelin.txt";
	/**
	 * Starts empty and is replaced by loadConfig from the cameraNos tag, through
	 * StationJsonParser.parseImageNos.
	 */
	public static ArrayList cameraNos;
	public static int defaultCount;
	public static String licenseNotice; 
	
	static {
		dataVersion = 0;
		cameraNos = new ArrayList();
		defaultCount = 100;
		licenseNotice = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd<Lic.dat>\n " 
						+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdHttp://www.mapvendor.example  \n " 
						+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdE-Mail: support@ mapvendor.example\n " 
						+ "Tel\ufffd\ufffd+0086-000-00000000/01/02/03 \n " 
						+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdSD\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd leador.Text\ufffd\ufffd\n " 
						+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\n";
	}
	/**
	 * Builds a fresh mmsTileConfig; the other five init methods do the same for their own field
	 * and differ only in the fixed file name prefix, such as ImageTile_SeqPano256_ or
	 * ImageTile_SinglePano512_. The argument order is url, server, maxLevel, path, minLevel, so
	 * callers must not swap the two level ints.
	 */
	public static void initMmsTileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		mmsTileConfig = new TileConfig();
		mmsTileConfig.setUrl(url);
		mmsTileConfig.setServer(server);
		mmsTileConfig.setPath(path);
		mmsTileConfig.setMaxLevel(maxLevel);
		mmsTileConfig.setNamePrefix("ImageTile_MMS256_");
		mmsTileConfig.setMinLevel(minLevel);
	}

	public static void initSeqPanoTileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		seqPanoTileConfig = new TileConfig();
		seqPanoTileConfig.setUrl(url);
		seqPanoTileConfig.setServer(server);
		seqPanoTileConfig.setPath(path);
		seqPanoTileConfig.setMaxLevel(maxLevel);
		seqPanoTileConfig.setNamePrefix("ImageTile_SeqPano256_");
		seqPanoTileConfig.setMinLevel(minLevel);
	}

	public static void initSinglePanoTileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		singlePanoTileConfig = new TileConfig();
		singlePanoTileConfig.setUrl(url);
		singlePanoTileConfig.setServer(server);
		singlePanoTileConfig.setPath(path);
		singlePanoTileConfig.setMaxLevel(maxLevel);
		singlePanoTileConfig.setNamePrefix("ImageTile_SinglePano512_");
		singlePanoTileConfig.setMinLevel(minLevel);
	}

	public static void initSeqPanoETileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		seqPanoETileConfig = new TileConfig();
		seqPanoETileConfig.setUrl(url);
		seqPanoETileConfig.setServer(server);
		seqPanoETileConfig.setPath(path);
		seqPanoETileConfig.setMaxLevel(maxLevel);
		seqPanoETileConfig.setNamePrefix("ImageTile_SeqPanoE256_");
		seqPanoETileConfig.setMinLevel(minLevel);
	}

	public static void initSeqPanoFTileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		seqPanoFTileConfig = new TileConfig();
		seqPanoFTileConfig.setUrl(url);
		seqPanoFTileConfig.setServer(server);
		seqPanoFTileConfig.setPath(path);
		seqPanoFTileConfig.setMaxLevel(maxLevel);
		seqPanoFTileConfig.setNamePrefix("ImageTile_SeqPanoF256_");
		seqPanoFTileConfig.setMinLevel(minLevel);
	}

	public static void initSeqPanoGTileConfig(String url, String server, int maxLevel, String path, int minLevel) {
		seqPanoGTileConfig = new TileConfig();
		seqPanoGTileConfig.setUrl(url);
		seqPanoGTileConfig.setServer(server);
		seqPanoGTileConfig.setPath(path);
		seqPanoGTileConfig.setMaxLevel(maxLevel);
		seqPanoGTileConfig.setNamePrefix("ImageTile_SeqPanoG256_");
		seqPanoGTileConfig.setMinLevel(minLevel);
	}

	/**
	 * Reads settings from an XML stream; a parse or read error returns with every field unchanged.
	 */
	public static void parseConfig(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			// Refuse DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature; keep its defaults
		}
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			// Any SAX or IO failure returns here, before any field is touched.
			doc = builder.parse(is);
		} catch (SAXException e) {
			return;
		} catch (IOException e) {
			return;
		}
		
		Element root = doc.getDocumentElement();

		// getElementsByTagName searches all descendants in document order, so config elements at
		// any depth count, and a later one overrides an earlier one for the same tag.
		NodeList configs = root.getElementsByTagName("config");

		for (int i = 0; i < configs.getLength(); i++) {
			// The try covers one config element: a bad value, such as non-numeric text or an empty
			// element whose missing first child gives a NullPointerException, stops that element's
			// remaining children and keeps the fields already assigned, and the loop goes on to
			// the next config element.
			try {
				Element config = (Element) configs.item(i);

				// Only direct children are examined; text nodes such as the whitespace between
				// tags are skipped.
				NodeList nodes = config.getChildNodes();

				for (int n = 0; n < nodes.getLength(); n++) {
					if (nodes.item(n).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					if ("clientType".equals(nodes.item(n).getNodeName())) {
						// The first child must be the element's text, and Integer.parseInt rejects
						// surrounding spaces, so <clientType> 3 </clientType> fails.
						clientType = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("markerUISize".equals(nodes.item(n).getNodeName())) {
						markerUISize = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("MarkerSelectTolerance".equals(nodes.item(n).getNodeName())) {
						// Tag names match case-sensitively as written, so this tag needs its
						// capital M.
						markerSelectTolerance = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("zoomScaleRate".equals(nodes.item(n)
							.getNodeName())) {
						zoomScaleRate = Double.parseDouble(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("uturnTolerance".equals(nodes.item(n)
							.getNodeName())) {
						uturnTolerance = Double.parseDouble(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imagePixOri".equals(nodes.item(n).getNodeName())) {
						// Size values use the W*H form handled by parseSize.
						imagePixOri = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imagePixPart".equals(nodes.item(n).getNodeName())) {
						imagePixPart = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imageComparaPixOri".equals(nodes.item(n)
							.getNodeName())) {
						imageComparaPixOri = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("QualelinText".equals(nodes.item(n).getNodeName())) {
						qualelinText = nodes.item(n)
								.getFirstChild().getNodeValue();
					} else if ("dataVersion".equals(nodes.item(n).getNodeName())) {
						dataVersion = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} 
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Does the same walk as parseConfig on the file truemapconfig.xml inside the directory path,
	 * with three more tags; a missing or unreadable file raises an IOException and returns with
	 * nothing changed.
	 */
	public static void loadConfig(String path) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			// Refuse DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature; keep its defaults
		}
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// path names a directory, so maps becomes maps/truemapconfig.xml.
		path = path + "/truemapconfig.xml";
		File file = new File(path);
		try {
			doc = builder.parse(file);
		} catch (SAXException e) {

			return;
		} catch (IOException e) {

			return;
		}
		Element root = doc.getDocumentElement();

		NodeList configs = root.getElementsByTagName("config");

		for (int i = 0; i < configs.getLength(); i++) {
			try {
				Element config = (Element) configs.item(i);

				NodeList nodes = config.getChildNodes();

				for (int n = 0; n < nodes.getLength(); n++) {
					if (nodes.item(n).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					if ("clientType".equals(nodes.item(n).getNodeName())) {
						clientType = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("markerUISize".equals(nodes.item(n)
							.getNodeName())) {
						markerUISize = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("MarkerSelectTolerance".equals(nodes.item(n)
							.getNodeName())) {
						markerSelectTolerance = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("zoomScaleRate".equals(nodes.item(n)
							.getNodeName())) {
						zoomScaleRate = Double.parseDouble(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("uturnTolerance".equals(nodes.item(n)
							.getNodeName())) {
						uturnTolerance = Double.parseDouble(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imagePixOri".equals(nodes.item(n).getNodeName())) {
						imagePixOri = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imagePixPart".equals(nodes.item(n)
							.getNodeName())) {
						imagePixPart = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("offileimage".equals(nodes.item(n)
							.getNodeName())) {
						// The tag is spelled offileimage and sets offlineImage.
						offlineImage = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imageComparaPixOri".equals(nodes.item(n)
							.getNodeName())) {
						imageComparaPixOri = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("imagePixCompara".equals(nodes.item(n)
							.getNodeName())) {
						imagePixCompara = parseSize(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("cameraNos".equals(nodes.item(n).getNodeName())) {
						// Replaces the whole list with what parseCameraNos returns for the tag's
						// text.
						cameraNos = parseCameraNos(nodes.item(n)
								.getFirstChild().getNodeValue());
					} else if ("QualelinText".equals(nodes.item(n).getNodeName())) {
						qualelinText = nodes.item(n)
								.getFirstChild().getNodeValue();
					} else if ("dataVersion".equals(nodes.item(n).getNodeName())) {
						dataVersion = Integer.parseInt(nodes.item(n)
								.getFirstChild().getNodeValue());
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Splits on a literal asterisk (the backslashes are needed because * alone is a regex
	 * quantifier): "1392*1040" gives width 1392 and height 1040, and parts after the second are
	 * ignored. On any failure, such as "1392" alone (one part, so index 1 is out of bounds) or
	 * non-numeric text, it calls TrueMapException.throwStringAnlayErr, and null is returned if
	 * that call returns.
	 */
	private static ImageSize parseSize(String szValue) throws TrueMapException {
		ImageSize size = null;

		try {
			String[] strSizes = szValue.split("\\*");

			size = new ImageSize(Integer.parseInt(strSizes[0]),
					Integer.parseInt(strSizes[1]));
		} catch (Exception e) {
			TrueMapException.throwStringAnlayErr();
		}

		return size;
	}
	
	/**
	 * Wraps StationJsonParser.parseImageNos and turns its TrueMapException into the generic
	 * string-analysis error; other exceptions pass to the caller's per-config catch.
	 */
	private static ArrayList parseCameraNos(String str) throws TrueMapException {
		ArrayList cameraNos = null;
		try {
			cameraNos = StationJsonParser.parseImageNos(str);
		} catch (TrueMapException e) {
			 TrueMapException.throwStringAnlayErr();
		}
		return cameraNos;
	}

}
