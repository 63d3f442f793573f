package model;

/**
 * What callback.DialogCallback builds a download dialog from.
 */
public class DialogConfig {
}
