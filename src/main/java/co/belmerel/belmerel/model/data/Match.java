package co.belmerel.belmerel.model.data;

/**
 * A person the user liked at an event: an attendee whose status tells a like (1) from a match (2).
 */
public class Match extends Attendee {
}
