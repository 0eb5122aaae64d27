package unnamed;

import java.util.Vector;

/**
 * The widgets on screen, in painting order. Keys go to the active layer first and then to every
 * visible layer (the soft-key fields answer to their own key codes); pointer input goes from the
 * top layer down until one takes it.
 */
public final class LayerManager implements InputHandler {
	private Vector layers = new Vector();
	private Widget activeLayer = null;

	/** Adds a widget on top, or behind the others when it is a content layer (a list, a scroll bar). */
	public void addLayer(Widget widget, boolean behind) {
		if (behind) {
			// Index 0 is painted first, so this widget lies under the others and is asked last for
			// pointer input.
			layers.insertElementAt(widget, 0);
		} else {
			layers.addElement(widget);
		}
	}

	public void removeLayer(Widget widget) {
		layers.removeElement(widget);

		// The active widget is cleared too, so keys don't keep going to a widget that has left the
		// screen.
		if (activeLayer == widget) {
			activeLayer = null;
		}
	}

	public void removeAll(Class type) {
		// Walked backwards because removing an element shifts the later ones down.
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (type.isInstance(layers.elementAt(i))) {
				removeLayer((Widget) layers.elementAt(i));
			}
		}
	}

	public void clearLayers() {
		layers.removeAllElements();
		activeLayer = null;
	}

	public void setActiveLayer(Widget widget) {
		// Only one widget is selected at a time: the old one is deselected first.
		if (activeLayer != null) {
			activeLayer.setSelected(false);
		}

		activeLayer = widget;

		if (widget != null) {
			widget.setSelected(true);
		}
	}

	public Widget getActiveLayer() {
		return activeLayer;
	}

	public Vector getWidgets() {
		// This is the live list, not a copy, so changes made through it change the layers.
		return layers;
	}

	public boolean onKeyPressed(int code) {
		return dispatchKey(code, 0);
	}

	public boolean onKeyReleased(int code) {
		return dispatchKey(code, 1);
	}

	public boolean onKeyRepeated(int code) {
		return dispatchKey(code, 2);
	}

	private boolean dispatchKey(int code, int kind) {
		// The active widget is asked first, wherever it sits in the stack.
		if (activeLayer != null && activeLayer.isVisible() && keyTo(activeLayer, code, kind)) {
			return true;
		}

		// Then every other visible widget is asked, top down; the active one is skipped so it is
		// not asked twice.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) layers.elementAt(i);

			if (widget != activeLayer && widget.isVisible() && keyTo(widget, code, kind)) {
				return true;
			}
		}

		return false;
	}

	private static boolean keyTo(Widget widget, int code, int kind) {
		if (kind == 0) {
			return widget.onKeyPressed(code);
		}

		// kind 1 means released, and 2 means repeated.
		return kind == 1 ? widget.onKeyReleased(code) : widget.onKeyRepeated(code);
	}

	public boolean onPointerPressed(int x, int y) {
		// The last widget added is on top, so it gets the pointer first.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) layers.elementAt(i);

			if (widget.isVisible() && widget.onPointerPressed(x, y)) {
				return true;
			}
		}

		return false;
	}

	public boolean onPointerReleased(int x, int y) {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) layers.elementAt(i);

			if (widget.isVisible() && widget.onPointerReleased(x, y)) {
				return true;
			}
		}

		return false;
	}

	public boolean onPointerDragged(int startX, int startY, int endX, int endY) {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) layers.elementAt(i);

			if (widget.isVisible() && widget.onPointerDragged(startX, startY, endX, endY)) {
				return true;
			}
		}

		return false;
	}

	/** The canvas was resized: the screen lays its widgets out again, the layers only repaint. */
	public void onSizeChanged(int width, int height) {
		// Only a repaint is asked for; the layers keep their sizes.
		App.getInstance().markDirty();
	}

	public void onTick(long elapsed) {
		// Every layer is updated, hidden ones included; only painting skips them.
		for (int i = 0; i < layers.size(); i++) {
			((Widget) layers.elementAt(i)).update(elapsed);
		}
	}

	public void paint(long elapsed) {
		// Painted from the bottom up, so later layers cover earlier ones.
		for (int i = 0; i < layers.size(); i++) {
			Widget widget = (Widget) layers.elementAt(i);

			if (widget.isVisible()) {
				widget.paint();
			}
		}
	}
}
