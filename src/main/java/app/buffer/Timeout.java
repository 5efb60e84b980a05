package app.buffer;

/**
 * Time limit attached to a Sink or Source; it tracks no deadline.
 */
public class Timeout {
}
