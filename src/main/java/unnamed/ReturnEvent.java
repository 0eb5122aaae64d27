package unnamed;

/** Stream event (tag 42): normal end of the stream. */
public final class ReturnEvent extends BaseScreen {
}
