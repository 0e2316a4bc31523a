/*
 * Callback that receives the address string of the joint the user picked from the list.
 */
package unnamed;

interface JointSelectListener {
	void onJointSelected(String jointID);
}
