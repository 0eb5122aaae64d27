package unnamed;

public class IdComponent extends ItemTypes {

	private final int componentId;

    protected IdComponent(int locationX) {
    	componentId = locationX;
    }

	public int getComponentId() {
		return componentId;
	}

}
