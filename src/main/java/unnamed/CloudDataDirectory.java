/*
 * Each construction points the static cacheDir at a fixed cloudData folder under the external
 * storage root and creates that folder with mkdirs if it is missing; a failed mkdirs is not
 * reported.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class CloudDataDirectory {

	private static File cacheDir = null;

	public CloudDataDirectory() {
		String path = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(File.separator).append("exampleViewerSDK").append(File.separator).append("cloudData").toString();
		cacheDir = new File(path);
		ensureDirectory(cacheDir);
	}
	
	private static final void ensureDirectory(File dir){
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	
}
