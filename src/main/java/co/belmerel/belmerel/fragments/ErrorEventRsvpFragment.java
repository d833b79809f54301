package co.belmerel.belmerel.fragments;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Declared by the event screens for the RSVP error; the error is shown by the screens' own views.
 */
public class ErrorEventRsvpFragment extends SherlockFragment {
}
