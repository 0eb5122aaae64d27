package unnamed;

/** Stream event (tag 41): data of the page started arriving (the viewer switches to its loading texts). */
public final class DefaultRequest extends BaseScreen {
}
