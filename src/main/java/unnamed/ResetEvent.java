package unnamed;

/** Stream event (tag 39): closes the innermost open container. */
public final class ResetEvent extends BaseScreen {
}
