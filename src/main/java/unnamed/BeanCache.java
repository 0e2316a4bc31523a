package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * uses a cache of bean classes to avoid repeated reflecting on methods...
 * <p/>
 */
@SuppressWarnings("rawtypes")
public abstract class BeanCache implements DbDocument {

    /**
     * property names that are skipped when collecting properties
     */
    final static Set ignoredNames = new HashSet();

    static {
        /* exclude "Int" Properties */
        ignoredNames.add("Int");
    }

    /**
     * return bean information for a class, or null if it is not a BeanCache subclass
     */
    public static BeanInfoData forBeanClass( Class c ) {

        if ( !BeanCache.class.isAssignableFrom(c) )
            return null;

        return getOrCreateBeanInfo( c );
    }

    @SuppressWarnings("unchecked")
    public static BeanInfoData getOrCreateBeanInfo( Class c ) {

        BeanInfoData bi = (BeanInfoData)cache.get( c );
        if ( bi != null )
            return bi;

        bi = new BeanInfoData( c );
        cache.put( c , bi );
        return bi;
    }

    /**
     * A synchronized map (passes calls on to a backing map)
     */
    @SuppressWarnings("unchecked")
    private final static Map cache = Collections.synchronizedMap(new HashMap());

}
