/*
 * BaseContainer subclass that adds only a public no-argument constructor.
 */
package unnamed;

public final class PlaceholderForm extends BaseContainer {

	public PlaceholderForm() {

	}
}
