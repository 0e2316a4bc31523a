package unnamed;

import java.lang.reflect.Method;

/**
 * internal class - used to describe getter|setter pairs
 */
class BeanProperty {

    /**
     * create a property with the name and type
     */
    BeanProperty( String name, Class type) {
        this.name = name;
        this.type = type;
    }


    boolean isReadWrite() {
        return getter != null && setter != null;
    }

    /**
     *  the getter method; can be NULL
     */
    Method getter;

    /**
     *  the setter method; can be NULL
     */
    Method setter;

    /**
     *  the property name
     */
    final String name;

    /**
     *  both getter|setter return|accept this type
     */
    final Class type;
}
