/**
 * The joint of a limb. It is on the clock while the limb exists.
 */
public class Joint extends Window {
}
