/**
 * A window that owns others.
 */
public class Group extends Window {
}
