package base;

/**
 * Marks a view of an MVP contract.
 */
public interface IView {
}
