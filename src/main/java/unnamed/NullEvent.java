package unnamed;

/** Stream event (tag 43): no action (the viewer ignores it). */
public final class NullEvent extends BaseScreen {
}
