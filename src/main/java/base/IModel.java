package base;

/**
 * Marks a model of an MVP contract.
 */
public interface IModel {
}
