/*
 * Plain holder for an element's index, name, level and value; value is the key ElementComparator
 * sorts by, and only name and value can be read back.
 */
package unnamed;

public class MapElement
{
    private int index;
    private String name;
    private int level;
    private double value;

    public MapElement()
    {
    }

    public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
