/**
 * Something handed to the core to show.
 */
public class Ticket extends Window {
}
