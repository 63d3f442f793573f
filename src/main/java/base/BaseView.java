package base;

/**
 * Marks a view of an MVP contract: the screen a presenter reports to.
 */
public interface BaseView {
}
