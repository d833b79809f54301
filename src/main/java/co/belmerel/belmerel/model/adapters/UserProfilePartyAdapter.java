package co.belmerel.belmerel.model.adapters;

/**
 * Declared by the profile screen, which shows a person's next parties in its own views.
 */
public class UserProfilePartyAdapter {
}
