/*
 * Item type carrying a fixed component id set at construction.
 */
package unnamed;

public class IdComponent extends ItemTypes {

	private final int componentId;

    protected IdComponent(int id) {
    	componentId = id;
    }

	public int getComponentId() {
		return componentId;
	}

}
