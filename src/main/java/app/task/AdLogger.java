package app.task;

/**
 * The same log wrapper under the name the SDK's other parts use.
 */
public class AdLogger extends Logger {
}
