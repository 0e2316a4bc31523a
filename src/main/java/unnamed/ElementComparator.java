/*
 * Orders MapElement objects by value, smallest first, for sorting; it keeps the StationJsonParser
 * it is given but compares only the elements.
 */
package unnamed;

import java.util.Comparator;

public class ElementComparator implements Comparator
{
    final StationJsonParser parser;

    public ElementComparator(StationJsonParser stationJsnParser)
    {
        this.parser = stationJsnParser;
          
    }

    /**
     * For example, values 2.5 and 3.0 give -1 and equal values give 0; both arguments must be
     * MapElement or the cast throws.
     */
    public int compare(Object obj0, Object obj1)
    {
        MapElement d0 = (MapElement)obj0;
        MapElement d1 = (MapElement)obj1;
        if (d0.getValue() == d1.getValue())
        {
            return 0;
        }
        if (d0.getValue() <= d1.getValue())
        {
            return -1;
        }
        return 1;
    }
}
