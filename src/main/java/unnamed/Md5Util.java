/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex text.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	public static String md5Hex(byte[] data)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(data);
			byte[] digest = md.digest();
			return toHex(digest, "");
		}
		catch (NoSuchAlgorithmException ex)
		{
			// MD5 is a required MessageDigest algorithm on Java platforms, so this only rethrows
			// the checked exception unchecked.
			throw new RuntimeException(ex);
		}
	}

	private static String toHex(byte[] bytes, String separator)
	{

		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 yields "ff" rather
			// than "ffffffff".
			String value = Integer.toHexString(b & 0xFF);
			sb.append(value).append(separator);
		}
		return (sb.toString());
	}
}
