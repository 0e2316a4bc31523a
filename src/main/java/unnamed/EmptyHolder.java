/*
 * Declares a stateless class whose only member is a no-argument constructor.
 */
package unnamed;

public class EmptyHolder {
	public EmptyHolder() {
	}
}
