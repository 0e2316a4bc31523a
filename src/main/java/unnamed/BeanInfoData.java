package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings("rawtypes")
public class BeanInfoData {

    /**
     * build a bean description from the class (using methods)
     *
     * @param klasse class with bean methods
     */
    BeanInfoData( Class klasse ) {

        this.beanClass = klasse;
        this.className = klasse.getName();

        // collect all methods

        properties = new TreeMap();

        for ( Method method : klasse.getMethods()) {

            if ( !method.getName().startsWith("get") && !method.getName().startsWith("set") )
                continue;

            String name = method.getName().substring(3);
            if ( name.length() == 0 )
                continue;


            if (BeanCache.ignoredNames.contains(name) )
                continue;

            if ( method.getName().startsWith("set") && method.getParameterTypes().length == 0 )
                continue;

            Class type = method.getName().startsWith("get") ?
                    method.getReturnType() : method.getParameterTypes()[0];

            BeanProperty property = (BeanProperty)properties.get(name);
            if ( property == null ) {

                property = new BeanProperty( name, type );

                properties.put(name, property);
            }

            if ( method.getName().startsWith("get") )

                property.getter = method;

            else

                property.setter = method;
        }

        // ignore all the properties which lack of getter/setter pairs

        for ( String key : new HashSet<String>(properties.keySet())) {

            BeanProperty property = (BeanProperty)properties.get(key);
            if ( !property.isReadWrite() )
                properties.remove(key);
        }

        this.propertyNames = Collections.unmodifiableSet(properties.keySet());
    }

    /**
     * the backing class
     */
    final Class beanClass;

    /**
     * the class name of the backing class
     */

    final String className;

    /**
     * the property definitions.
     */
    final Map properties;

    /**
     * the names of the properties
     */
    final Set propertyNames;

    /**
     * return the property type of the property with propertyName
     */
    Class getPropertyType(String propertyName) {

        String subPath = null;
        int p = propertyName.indexOf(".");
        if ( p >= 0 ) {
            subPath = propertyName.substring(p+1);
            propertyName = propertyName.substring(0,p);
        }

        BeanProperty property = (BeanProperty)properties.get(propertyName);
        if ( property == null )
            return null;

        if ( subPath == null )
            return property.type;

        // lookup the sub-bean

        BeanInfoData subBeanInfo = BeanCache.forBeanClass(property.type);
        if ( subBeanInfo == null )
            return null;

        return subBeanInfo.getPropertyType(subPath);

    }

}
