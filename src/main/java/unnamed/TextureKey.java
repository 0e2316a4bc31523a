/*
 * Cache key identified by its name; name must be non-null, or equals and hashCode throw.
 */
package unnamed;

/**
 * 纹理缓存的键：按名称区分纹理
 */
public class TextureKey {
	private final String name;

	public TextureKey(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TextureKey) && name.equals(((TextureKey) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
